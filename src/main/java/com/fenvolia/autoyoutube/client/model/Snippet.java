/*
 * Snippet part of API items, holding the channel, resource id, publish time and a map of
 * thumbnails, plus title, description and activity type. Only title and description are tagged as
 * Tasker variables. The constructors set the four final fields and leave title, description and
 * type null.
 */
package com.fenvolia.autoyoutube.client.model;

import com.fenvolia.common.tasker.TaskerVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Snippet {
	private final String channelId;
	private final ResourceId resourceId;
	private final String publishedAt;
	private final ThumbnailMap thumbnails;

	public final ThumbnailMap getThumbnails() {
		return thumbnails;
	}

	public final ResourceId getResourceId() {
		return resourceId;
	}

	private String title;
	private String description;
	// An activity's type (upload, like, playlistItem, ...); null in other snippets.
	private String type;

	public final String getType() {
		return type;
	}

	@TaskerVariable(
		Name = "title",
		Label = "Title"
	)
	public final String getTitle() {
		return this.title;
	}

	@TaskerVariable(
		Name = "description",
		Label = "Description"
	)
	public final String getDescription() {
		return this.description;
	}


	public Snippet(String channelId, ResourceId resourceId, String publishedAt, ThumbnailMap thumbnails) {
		this.channelId = channelId;
		this.resourceId = resourceId;
		this.publishedAt = publishedAt;
		this.thumbnails = thumbnails;
	}

	/**
	 * Bits 1, 2, 4 and 8 of mask null channelId, resourceId, publishedAt and thumbnails in that
	 * order, so 15 nulls all four.
	 */
	public Snippet(String channelId, ResourceId resourceId, String publishedAt, ThumbnailMap thumbnails, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : channelId, (mask & 2) != 0 ? null : resourceId, (mask & 4) != 0 ? null : publishedAt, (mask & 8) != 0 ? null : thumbnails);
	}

	public Snippet() {
		this(null, null, null, null, 15, null);
	}
}
