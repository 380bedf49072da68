// Stand-in for Play services' GoogleAnalytics (not on Maven Central): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // A new object on each call, where the real getInstance hands back one shared instance.
        return new GoogleAnalytics();
    }

    public void setDryRun(boolean dryRun) {
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
