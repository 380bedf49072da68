package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.activity.ActivityConfigPlaylists;

import java.util.ArrayList;

public class IntentPlaylists extends IntentVideos {
    public IntentPlaylists(Context context) {
        super(context);
    }

    public IntentPlaylists(Context context, Intent i) {
        super(context, i);
    }

    @Override
    public void setExtraStringBlurb() {
        // The parent blurb is built first so its text can be read back and placed after this
        // class's lines.
        super.setExtraStringBlurb();
        String blurb = "\n" + super.getExtraStringBlurb();
        StringBuilder builder = new StringBuilder();
        appendIfNotNull(builder, "List Type", getListTypeName());
        appendIfNotNull(builder, "Channel ID", getChannelId());
        appendIfNotNull(builder, "Activity Types", getActivityTypeName());
        // Resulting order is list type, channel id, activity types, then a newline and the
        // number-of-results line.
        super.setExtraStringBlurb(builder.append(blurb).toString());
    }

    @Override
    protected void addKeysToList() {
        // Parent keys are registered first. List type and channel id are single strings; activity
        // types is a set.
        super.addKeysToList();
        addStringKey(R.string.config_ListType);
        addStringKey(R.string.config_ChannelId);
        addSetKey(R.string.config_ActivityTypes);
    }

    public String getListType() {
        return getTaskerValue(R.string.config_ListType);
    }

    public String getListTypeName() {
        return getEntryFromListValue(R.array.config_ListType_values, R.array.config_ListType_entries, getListType());
    }

    public String getChannelId() {
        return getTaskerValue(R.string.config_ChannelId);
    }

    public ArrayList<String> getActivityTypes() {
        return getTaskerValueArrayList(R.string.config_ActivityTypes);
    }

    public String getActivityTypeName() {
        return getEntryFromListValue(R.array.config_ActivityTypes_values, R.array.config_ActivityTypes_entries, getActivityTypes());
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigPlaylists.class;
    }
}
