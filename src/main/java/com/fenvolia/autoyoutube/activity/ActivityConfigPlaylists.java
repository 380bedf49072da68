/*
 * Supplies the three hooks PreferenceActivitySingleInAppFullVersion asks for, for the playlists
 * action: the preference layout, the IntentPlaylists built from the received intent, and a check
 * on the result.
 */
package com.fenvolia.autoyoutube.activity;

import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.intent.IntentPlaylists;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;

/**
 * Config screen of the playlists action: list type, channel id, activity types and number of results.
 */
public class ActivityConfigPlaylists extends PreferenceActivitySingleInAppFullVersion<IntentPlaylists> {
    @Override
    protected int getLayoutId() {
        return R.xml.config_playlists;
    }

    @Override
    protected IntentPlaylists instantiateTaskerIntent(Intent intent) {
        return new IntentPlaylists(this, intent);
    }

    @Override
    protected boolean isResultValid(IntentPlaylists result) {
        // Every result is accepted, so no combination of settings is refused.
        return true;
    }
}
