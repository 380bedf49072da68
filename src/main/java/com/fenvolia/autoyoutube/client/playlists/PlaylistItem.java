/*
 * Parsed playlist item; getVideoId reads snippet.resourceId.videoId and gives null when the
 * snippet or its resourceId is missing.
 */
package com.fenvolia.autoyoutube.client.playlists;

import com.fenvolia.autoyoutube.client.model.ResourceId;
import com.fenvolia.autoyoutube.client.model.Snippet;

/**
 * One item of a list: its snippet tells the video (snippet.resourceId).
 */
public final class PlaylistItem {
	private String id;
	private Snippet snippet;

	public Snippet getSnippet() {
		return snippet;
	}

	public String getVideoId() {
		ResourceId resourceId = snippet != null ? snippet.getResourceId() : null;
		return resourceId != null ? resourceId.getVideoId() : null;
	}
}
