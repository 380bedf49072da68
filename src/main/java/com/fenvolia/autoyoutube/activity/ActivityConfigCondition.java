/*
 * Supplies the three hooks PreferenceActivitySingleInAppFullVersion asks for, for the new video
 * event: the preference layout, the IntentPlaylistEvent built from the received intent, and a
 * check on the result.
 */
package com.fenvolia.autoyoutube.activity;

import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.intent.IntentPlaylistEvent;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;

/**
 * Config screen of the new video event: the video types.
 */
public class ActivityConfigCondition extends PreferenceActivitySingleInAppFullVersion<IntentPlaylistEvent> {
    @Override
    protected int getLayoutId() {
        return R.xml.config_condition;
    }

    @Override
    protected IntentPlaylistEvent instantiateTaskerIntent(Intent intent) {
        return new IntentPlaylistEvent(this, intent);
    }

    @Override
    protected boolean isResultValid(IntentPlaylistEvent result) {
        // Every result is accepted, so no combination of settings is refused.
        return true;
    }
}
