package com.fenvolia.autoyoutube.taskervars;

import com.fenvolia.autoyoutube.client.model.Snippet;
import com.fenvolia.autoyoutube.client.model.Thumbnail;
import com.fenvolia.common.tasker.TaskerVariable;

/**
 * The details of one video, as the video details action returns them.
 */
public class VideoInfo {
	private String videoId;
	private String title;
	private String description;
	private String thumbnailUrl;
	private Integer duration;

	public VideoInfo() {
	}

	/**
	 * The thumbnail is the snippet's largest one; duration is in seconds.
	 */
	public VideoInfo(String videoId, Snippet snippet, Integer duration) {
		this.videoId = videoId;
		this.duration = duration;
		if (snippet != null) {
			this.title = snippet.getTitle();
			this.description = snippet.getDescription();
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

	@TaskerVariable(Name = "duration", Label = "Duration", HtmlLabel = "Duration in seconds")
	public Integer getDuration() {
		return duration;
	}
}
