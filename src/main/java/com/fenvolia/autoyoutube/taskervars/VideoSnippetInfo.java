/*
 * Flattens a video id and its API snippet into four strings. Each string is exposed through a
 * getter that TaskerVariable marks with a variable name and a label.
 */
package com.fenvolia.autoyoutube.taskervars;

import com.fenvolia.autoyoutube.client.model.Snippet;
import com.fenvolia.autoyoutube.client.model.Thumbnail;
import com.fenvolia.common.tasker.TaskerVariable;

/**
 * What a video's id and snippet give as Tasker variables; the video details and the videos of a
 * list add their own.
 */
public abstract class VideoSnippetInfo {
	private String videoId;
	private String title;
	private String description;
	private String thumbnailUrl;

	/**
	 * Leaves all four fields null.
	 */
	protected VideoSnippetInfo() {
	}

	/**
	 * The thumbnail is the snippet's largest one.
	 */
	protected VideoSnippetInfo(String videoId, Snippet snippet) {
		this.videoId = videoId;
		// With a null snippet only the id is kept; title, description and thumbnail stay null.
		if (snippet != null) {
			this.title = snippet.getTitle();
			this.description = snippet.getDescription();
			// A missing thumbnails object, or no largest thumbnail, gives a null URL instead of an
			// exception.
			Thumbnail thumbnail = snippet.getThumbnails() != null ? snippet.getThumbnails().getLargestThumbnail() : null;
			this.thumbnailUrl = thumbnail != null ? thumbnail.getUrl() : null;
		}
	}

	@TaskerVariable(Name = "videoid", Label = "Video Id")
	public String getVideoId() {
		return videoId;
	}

	@TaskerVariable(Name = "title", Label = "Title")
	public String getTitle() {
		return title;
	}

	@TaskerVariable(Name = "description", Label = "Description")
	public String getDescription() {
		return description;
	}

	@TaskerVariable(Name = "thumbnailurl", Label = "Thumbnail Url")
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
