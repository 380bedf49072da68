/*
 * The static flag and the synchronized method make repeated or concurrent calls run the setup once
 * per process. The flag is set before App.getJobManager, so a call that throws is not retried.
 */
package com.fenvolia.init;

import android.content.Context;

import com.fenvolia.common.App;

/**
 * Sets up, once per process, what the library's screens need from the App: its default
 * JobManager (which also schedules persisted jobs left from earlier runs).
 */
public class Initializer {
	private static boolean initialized;

	public static synchronized void initialize(Context context) {
		if (initialized) return;
		initialized = true;
		App.getJobManager();
	}
}
