/*
 * Adds a duration to the four snippet variables and publishes it to Tasker under the name
 * duration.
 */
package com.fenvolia.autoyoutube.taskervars;

import com.fenvolia.autoyoutube.client.model.Snippet;
import com.fenvolia.common.tasker.TaskerVariable;

/**
 * The details of one video, as the video details action returns them.
 */
public class VideoInfo extends VideoSnippetInfo {
	private Integer duration;

	/**
	 * Leaves every field null.
	 */
	public VideoInfo() {
	}

	/**
	 * Duration is in seconds.
	 */
	public VideoInfo(String videoId, Snippet snippet, Integer duration) {
		super(videoId, snippet);
		this.duration = duration;
	}

	@TaskerVariable(Name = "duration", Label = "Duration", HtmlLabel = "Duration in seconds")
	public Integer getDuration() {
		// Null when none was given; using Integer keeps "missing" apart from zero.
		return duration;
	}
}
