/*
 * Keeps each new video as a LastVideoUpdate in one process-wide map that is keyed by message id
 * and holds at most twenty entries. setLastVideo is the write path: it builds the update through
 * the PluginUpdate constructor and stores it under that update's own message id. When Tasker
 * queries the condition, getInstance reads the condition's message id and returns the matching
 * update. The write must come before the query, and the entry must survive the next twenty writes,
 * or the query gets null.
 */
package com.fenvolia.autoyoutube.taskervars;

import android.content.Context;

import com.fenvolia.autoyoutube.activity.ActivityConfigCondition;
import com.fenvolia.autoyoutube.list.VideoListState;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common8.PluginUpdate;
import com.fenvolia.log.ActivityLogTabs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A new video found in a list (see VideoListState): creating one logs it and asks Tasker to query
 * the new video events.
 */
public class LastVideoUpdate extends PluginUpdate<VideoListState.Video> {
	/**
	 * One shared factory for the process; every new video and every query goes through it.
	 */
	private static final Factory factory = new Factory();

	/**
	 * Returns nothing; the new update lives only in the factory's map.
	 */
	public static void setLastVideo(Context context, VideoListState.Video video) {
		factory.setLastUpdate(context, video);
	}

	/**
	 * The new video whose query request the condition's query answers (by its message id); null
	 * when the query was asked for none.
	 */
	public static LastVideoUpdate getInstance(Context context, IntentTaskerConditionPlugin condition) {
		// Gives null when no video was stored under this message id, or when twenty newer videos
		// have pushed it out.
		return factory.getLastUpdate(condition);
	}

	/**
	 * Protected, so outside code creates these through setLastVideo and the Factory, never
	 * directly.
	 */
	protected LastVideoUpdate(Context context, VideoListState.Video video) {
		super(context, video, true, true);
	}

	@Override
	protected String getUpdateTypeName() {
		// The name PluginUpdate receives for this kind of update.
		return "Video";
	}

	@Override
	protected void insertLog(String log) {
		// Entries go to the system logs tab under "Videos".
		ActivityLogTabs.addLog(context, log,
				false, AppResources.string.config_system_logs, "Videos");
	}

	@Override
	protected Class<?> getActivityConfigClass() {
		// The configuration activity class that PluginUpdate receives for this update kind.
		return ActivityConfigCondition.class;
	}

	/**
	 * Keeps the recent new videos by the message id of the query each one asked for, so an event
	 * queried for one video gets that video even if newer ones came meanwhile (one fetch can find
	 * several).
	 */
	static class Factory {
		/**
		 * The 21st put drops the oldest entry, so lookups reach only the twenty latest videos.
		 */
		private static final int KEPT_UPDATES = 20;
		/**
		 * The LinkedHashMap keeps insertion order, so the eldest entry is the first video stored.
		 * Putting an existing key again replaces the value but keeps the entry's old position.
		 */
		private final Map<Integer, LastVideoUpdate> updates = new LinkedHashMap<Integer, LastVideoUpdate>() {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, LastVideoUpdate> eldest) {
				// Called after every put; when the size reaches 21 the eldest entry is removed,
				// bringing the size back to 20.
				return size() > KEPT_UPDATES;
			}
		};

		/**
		 * Both methods lock the Factory, so puts and gets from different threads never interleave
		 * on the unsynchronised map.
		 */
		synchronized void setLastUpdate(Context context, VideoListState.Video video) {
			LastVideoUpdate update = new LastVideoUpdate(context, video);
			// The key is the message id the new update carries; the querying condition must carry
			// the same id for getLastUpdate to find it.
			updates.put(update.getMessageId(), update);
		}

		synchronized LastVideoUpdate getLastUpdate(IntentTaskerConditionPlugin condition) {
			// A missing key gives null rather than an exception.
			return updates.get(condition.getMessageId());
		}
	}
}
