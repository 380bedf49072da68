/*
 * Writes "Started" plus the activity's simple class name to the config_system_logs tab under the
 * Screens tag, only while that setting is on.
 */
package com.fenvolia.lifecycle;

import android.app.Activity;

import com.fenvolia.common.AppResources;
import com.fenvolia.log.ActivityLogTabs;

/**
 * Called by the library's screens when they start; notes the start in the system log.
 */
public class ActivityStartListener {
	public static void onActivityStarted(Activity activity) {
		ActivityLogTabs.addLog(activity, "Started " + activity.getClass().getSimpleName(), true, AppResources.string.config_system_logs, "Screens");
	}
}
