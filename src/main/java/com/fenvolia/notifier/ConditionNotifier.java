/*
 * Writes the condition class's simple name and the type to the config_system_logs tab under the
 * Conditions tag, only while that setting is on. For example, type event gives "Name satisfied
 * (event)".
 */
package com.fenvolia.notifier;

import android.content.Context;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.tasker.BroadcastReceiverQuery;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.log.ActivityLogTabs;

/**
 * Notes in the system log that a condition was found satisfied, and how: "event", "fake-event"
 * or "non-event".
 */
public class ConditionNotifier {
	public static void dispatch(Context context, BroadcastReceiverQuery receiver, IntentTaskerConditionPlugin taskerIntent, String type) {
		ActivityLogTabs.addLog(context, taskerIntent.getClass().getSimpleName() + " satisfied (" + type + ")", true, AppResources.string.config_system_logs, "Conditions");
	}
}
