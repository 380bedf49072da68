/*
 * Videos are collected with add and exposed as multi-value variables by the annotated getters.
 * getNewVideos compares them with the state stored by the previous fetch, and save then stores
 * this one. getPrevious and save build the same preference key from the list type and channel id,
 * so a state is only compared with the same list of the same channel.
 */
package com.fenvolia.autoyoutube.list;

import android.content.Context;

import com.fenvolia.autoyoutube.client.model.Snippet;
import com.fenvolia.autoyoutube.taskervars.VideoSnippetInfo;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.tasker.TaskerVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one list of a channel (a config_ListType value) as one fetch found them, newest
 * first. The last state of each list is kept in the preferences, so the next fetch can tell which
 * of its videos are new.
 */
public class VideoListState {
	private String listType;
	private String channelId;
	/**
	 * Kept in the order add was called; index i of every getter's array is the same video, and an
	 * empty state gives empty arrays.
	 */
	private ArrayList<Video> videos = new ArrayList<>();

	public VideoListState() {
	}

	public VideoListState(String listType, String channelId) {
		this.listType = listType;
		this.channelId = channelId;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public void add(String videoId, Snippet snippet) {
		// Every video takes the state's list type as its own, which is null for a state made with
		// the no-argument constructor.
		videos.add(new Video(videoId, snippet, listType));
	}

	@TaskerVariable(Name = "videoid", Label = "Video Ids", Multiple = true)
	public String[] getVideoIds() {
		String[] values = new String[videos.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = videos.get(i).getVideoId();
		}
		return values;
	}

	@TaskerVariable(Name = "title", Label = "Titles", Multiple = true)
	public String[] getTitles() {
		String[] values = new String[videos.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = videos.get(i).getTitle();
		}
		return values;
	}

	@TaskerVariable(Name = "description", Label = "Descriptions", Multiple = true)
	public String[] getDescriptions() {
		String[] values = new String[videos.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = videos.get(i).getDescription();
		}
		return values;
	}

	@TaskerVariable(Name = "thumbnailurl", Label = "Thumbnail Urls", Multiple = true)
	public String[] getThumbnailUrls() {
		String[] values = new String[videos.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = videos.get(i).getThumbnailUrl();
		}
		return values;
	}

	/**
	 * The videos whose ids the previous state does not have, oldest first. Without a previous
	 * state (the list's first fetch) none is new: that fetch only records the list.
	 */
	public List<Video> getNewVideos(VideoListState previous) {
		ArrayList<Video> newVideos = new ArrayList<>();
		if (previous == null) {
			return newVideos;
		}
		// Videos are matched by id only, so a video whose title changed is not new.
		ArrayList<String> previousIds = new ArrayList<>();
		for (Video video : previous.videos) {
			previousIds.add(video.getVideoId());
		}
		for (Video video : videos) {
			if (!previousIds.contains(video.getVideoId())) {
				// Inserting at 0 reverses the newest-first order: with videos [x, y, b] and
				// previous ids [b, c], x is added, then y goes in front, giving [y, x].
				newVideos.add(0, video);
			}
		}
		return newVideos;
	}

	/**
	 * The state the last fetch of the list stored, or null.
	 */
	public static VideoListState getPrevious(Context context, String listType, String channelId) {
		return Prefs.getValue(context, getKey(listType, channelId), VideoListState.class);
	}

	public void save(Context context) {
		// Overwrites whatever the previous fetch stored under the same key, so the next comparison
		// is against this fetch.
		Prefs.setValue(context, getKey(listType, channelId), this);
	}

	private static String getKey(String listType, String channelId) {
		// E.g. list type uploads and channel id abc give the key videoliststate_uploads_abc.
		return "videoliststate_" + listType + "_" + channelId;
	}

	/**
	 * One video of a list; its type is the list type it was found in.
	 */
	public static class Video extends VideoSnippetInfo {
		private String type;

		public Video() {
		}

		public Video(String videoId, Snippet snippet, String type) {
			super(videoId, snippet);
			this.type = type;
		}

		/**
		 * The list type (a config_ListType value), as the new video event's types are spelled.
		 */
		@TaskerVariable(Name = "videotype", Label = "Video Type")
		public String getType() {
			return type;
		}

		@Override
		public String toString() {
			// E.g. "uploads: My title (abc)".
			return type + ": " + getTitle() + " (" + getVideoId() + ")";
		}
	}
}
