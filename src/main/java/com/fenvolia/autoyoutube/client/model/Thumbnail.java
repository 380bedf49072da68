/*
 * One thumbnail image. Its url is exposed as a Tasker variable, while the Lombok-generated width
 * and height getters feed area comparisons. The constructors set only width and height, so url
 * stays null from them.
 */
package com.fenvolia.autoyoutube.client.model;

import com.fenvolia.common.tasker.TaskerVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import lombok.Getter;

public final class Thumbnail {

	private String url;
	@Getter
	private Integer width;
	@Getter
	private Integer height;

	@TaskerVariable(
		Name = "thumbnailurl",
		Label = "Thumbnail Url"
	)
	public final String getUrl() {
		return this.url;
	}


	public Thumbnail(Integer width, Integer height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Bit 1 of mask nulls width and bit 2 nulls height; 3 nulls both.
	 */
	public Thumbnail(Integer width, Integer height, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : width, (mask & 2) != 0 ? null : height);
	}

	public Thumbnail() {
		this(null, null, 3, null);
	}

}
