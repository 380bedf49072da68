/*
 * Holds one parsed activity and finds its video in two steps: the snippet's type picks the
 * contentDetails entry, and that entry's videoId is preferred over resourceId.videoId.
 */
package com.fenvolia.autoyoutube.client.activities;

import com.fenvolia.autoyoutube.client.model.ResourceId;
import com.fenvolia.autoyoutube.client.model.Snippet;

import java.util.HashMap;

/**
 * One activity: its type is in the snippet (upload, like, playlistItem, ...: the
 * config_ActivityTypes values), and its contentDetails hold one entry under that type naming the
 * video, as videoId (upload) or as resourceId (the others).
 */
public final class Activity {
	private String id;
	private Snippet snippet;
	private HashMap<String, Content> contentDetails;

	public Snippet getSnippet() {
		return snippet;
	}

	public String getType() {
		return snippet != null ? snippet.getType() : null;
	}

	/**
	 * Null when the activity is not about a video (e.g. a subscription to a channel).
	 */
	public String getVideoId() {
		// A null contentDetails, a null type or a type with no entry all give null.
		Content content = contentDetails != null ? contentDetails.get(getType()) : null;
		if (content == null) {
			return null;
		}
		// For an upload the entry's videoId is set and wins; for the other types it is null, so
		// the video id comes from resourceId, which may itself be null.
		return content.videoId != null ? content.videoId : content.resourceId != null ? content.resourceId.getVideoId() : null;
	}

	static final class Content {
		private String videoId;
		private ResourceId resourceId;
	}
}
