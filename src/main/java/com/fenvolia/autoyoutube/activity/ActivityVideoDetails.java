/*
 * Supplies the three hooks PreferenceActivitySingleInAppFullVersion asks for, for the video
 * details action: the preference layout, the IntentVideoDetails built from the received intent,
 * and a check on the result.
 */
package com.fenvolia.autoyoutube.activity;

import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.intent.IntentVideoDetails;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;

/**
 * Config screen of the video details action: the video id.
 */
public class ActivityVideoDetails extends PreferenceActivitySingleInAppFullVersion<IntentVideoDetails> {
    @Override
    protected int getLayoutId() {
        return R.xml.config_video_details;
    }

    @Override
    protected IntentVideoDetails instantiateTaskerIntent(Intent intent) {
        return new IntentVideoDetails(this, intent);
    }

    @Override
    protected boolean isResultValid(IntentVideoDetails result) {
        // Every result is accepted, so no video id is refused.
        return true;
    }
}
