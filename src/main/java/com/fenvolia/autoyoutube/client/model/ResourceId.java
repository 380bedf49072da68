/*
 * Identifies the resource a snippet points at by kind and video id. Only the video id is readable,
 * and the no-argument constructor leaves both fields null.
 */
package com.fenvolia.autoyoutube.client.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResourceId {
	private String kind;
	private String videoId;

	public String getVideoId() {
		return videoId;
	}

	public ResourceId(String kind, String videoId) {
		this.kind = kind;
		this.videoId = videoId;
	}

	/**
	 * Bit 1 of mask nulls kind and bit 2 nulls videoId.
	 */
	public ResourceId(String kind, String videoId, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : kind, (mask & 2) != 0 ? null : videoId);
	}

	public ResourceId() {
		this(null, null, 3, null);
	}

}
