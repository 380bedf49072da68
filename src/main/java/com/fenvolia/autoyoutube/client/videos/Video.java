/*
 * Parsed video exposing its id, snippet and duration; the nested ContentDetails carries only the
 * duration string, and getDuration gives null when it is absent.
 */
package com.fenvolia.autoyoutube.client.videos;

import com.fenvolia.autoyoutube.client.model.Snippet;

/**
 * A video of the videos answer: its snippet and its ISO-8601 duration (e.g. PT9M12S).
 */
public final class Video {
	private String id;
	private Snippet snippet;
	private ContentDetails contentDetails;

	public String getId() {
		return id;
	}

	public Snippet getSnippet() {
		return snippet;
	}

	public String getDuration() {
		return contentDetails != null ? contentDetails.duration : null;
	}

	static final class ContentDetails {
		private String duration;
	}
}
