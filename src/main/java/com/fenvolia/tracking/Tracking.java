/*
 * A single static entry point that builds a HitBuilders event and hands it to the tracker of the
 * App singleton.
 */
package com.fenvolia.tracking;

import android.content.Context;

import com.fenvolia.common.App;
import com.fenvolia.common.tasker.BroadcastReceiverFire;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Counts action fires in analytics, when the user allows analytics.
 */
public class Tracking {
	/** One event per fire: category "Fire", action the plug-in's class, label how it ran ("direct", "activity", "service"). */
	public static void track(Context context, BroadcastReceiverFire receiver, IntentTaskerActionPlugin taskerIntent, String how) {
		App app = App.getInstance();
		// Does nothing, without any error, when there is no App instance yet, no intent to name
		// the action, or analytics are off.
		if (app == null || taskerIntent == null || !App.isAnalyticsEnabled(context)) return;
		app.getAppTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Fire")
				.setAction(taskerIntent.getClass().getSimpleName())
				.setLabel(how)
				.build());
	}
}
