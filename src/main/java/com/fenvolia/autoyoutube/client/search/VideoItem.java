/*
 * Video id object of a search item. Only videoId is exposed as a Tasker variable, and no
 * constructor sets it.
 */
package com.fenvolia.autoyoutube.client.search;

import com.fenvolia.common.tasker.TaskerVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VideoItem {
	private String videoId;
	private String kind;
	private String etag;
	private String channelId;

	@TaskerVariable(
		Name = "videoid",
		Label = "Video Id"
	)
	public final String getVideoId() {
		return this.videoId;
	}


	public VideoItem(String kind, String etag, String channelId) {
		this.kind = kind;
		this.etag = etag;
		this.channelId = channelId;
	}

	/**
	 * Bits 1, 2 and 4 of mask null kind, etag and channelId in that order; 7 nulls all three.
	 */
	public VideoItem(String kind, String etag, String channelId, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : kind, (mask & 2) != 0 ? null : etag, (mask & 4) != 0 ? null : channelId);
	}

	public VideoItem() {
		this(null, null, null, 7, null);
	}


}
