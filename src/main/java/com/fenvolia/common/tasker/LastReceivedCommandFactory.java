/*
 * Tracks the newest command apart from a bounded history keyed by message id. Both methods are
 * synchronized, so a store and a lookup never interleave.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the recent received commands by the message id of the query each one asked for, so a
 * condition queried for one command gets that command even if newer ones came meanwhile.
 */
public class LastReceivedCommandFactory {
	/**
	 * With 20 kept, storing a 21st command drops the oldest from the map; lastUpdate is held
	 * separately and is never evicted.
	 */
	private static final int KEPT_UPDATES = 20;
	private LastReceivedCommand lastUpdate;
	/**
	 * The map keeps insertion order, so the eldest entry is the one stored first; storing an id
	 * again replaces its value without moving it.
	 */
	private final Map<Integer, LastReceivedCommand> updates = new LinkedHashMap<Integer, LastReceivedCommand>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, LastReceivedCommand> eldest) {
			return size() > KEPT_UPDATES;
		}
	};

	/**
	 * The command comes from outside (fromPlugin), so it is logged and a query is requested.
	 */
	public synchronized void setLastUpdate(Context context, Command command) {
		lastUpdate = new LastReceivedCommand(context, command, true);
		// Keyed by the command's message id, which getLastUpdate matches against the condition's
		// id.
		updates.put(lastUpdate.getMessageId(), lastUpdate);
	}

	/**
	 * The update the condition's query was requested for, else the latest one.
	 */
	public synchronized LastReceivedCommand getLastUpdate(IntentTaskerConditionPlugin condition) {
		// An unknown or evicted id falls back to the newest command, which is null before any
		// command has arrived.
		LastReceivedCommand update = updates.get(condition.getMessageId());
		return update != null ? update : lastUpdate;
	}
}
