/*
 * Parsed channel whose getListId looks a list type up in contentDetails.relatedPlaylists.
 */
package com.fenvolia.autoyoutube.client.playlists;

import java.util.HashMap;

/**
 * A channel of the channels answer, with the ids of its lists by list type (uploads, likes,
 * favorites: the config_ListType values).
 */
public final class Channel {
	private String id;
	private ContentDetails contentDetails;

	public String getId() {
		return id;
	}

	/**
	 * The playlist id of the list type, or null when the channel has no such list.
	 */
	public String getListId(String listType) {
		// Null when contentDetails or relatedPlaylists is missing, or when the type is not there;
		// e.g. "likes" gives that channel's likes playlist id.
		return contentDetails == null || contentDetails.relatedPlaylists == null ? null : contentDetails.relatedPlaylists.get(listType);
	}

	static final class ContentDetails {
		private HashMap<String, String> relatedPlaylists;
	}
}
