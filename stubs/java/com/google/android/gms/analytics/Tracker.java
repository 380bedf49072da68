// Stand-in for Play services' analytics Tracker (not on Maven Central): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
    }

    public void setAppName(String appName) {
    }
}
