package com.fenvolia.autoyoutube.client.search;

import com.fenvolia.autoyoutube.client.model.Snippet;
import com.google.gson.annotations.SerializedName;

/**
 * Either part may be null; toVariableMap checks only the snippet before use.
 */
public final class SearchItem {
	// The API sends the video id object under the key "id".
	@SerializedName("id")
	private VideoItem videoItem;
	private Snippet snippet;

	public final VideoItem getVideoItem() {
		return this.videoItem;
	}


	public final Snippet getSnippet() {
		return this.snippet;
	}

}
