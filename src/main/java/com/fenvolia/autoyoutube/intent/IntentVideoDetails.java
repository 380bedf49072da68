package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.activity.ActivityVideoDetails;
import com.fenvolia.autoyoutube.taskervars.VideoInfo;

import java.util.regex.Pattern;

public class IntentVideoDetails extends IntentActionBase {
    Pattern durationPattern = Pattern.compile("(([0-9]+)M)?([0-9]+)S");
    VideoInfo lastUpdate;

    public IntentVideoDetails(Context context) {
        super(context);
    }

    public IntentVideoDetails(Context context, Intent i) {
        super(context, i);
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder blurb = new StringBuilder();
        appendIfNotNull(blurb, "Video Id", getVideoId());
        super.setExtraStringBlurb(blurb.toString());
    }

    @Override
    protected void addKeysToList() {
        // Parent keys are registered first, then the video id as a single string.
        super.addKeysToList();
        addStringKey(R.string.config_VideoDetailsId);
    }

    public String getVideoId() {
        return getTaskerValue(R.string.config_VideoDetailsId);
    }

    @Override
    protected Object getLastReceivedUpdate() {
        return this.lastUpdate;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityVideoDetails.class;
    }

    @Override
    protected String getVarNamePrefix() {
        return "ay";
    }
}
