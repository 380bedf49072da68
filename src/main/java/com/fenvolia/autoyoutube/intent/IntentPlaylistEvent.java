/*
 * Tasker event condition that fires when the last stored video update has one of the video types
 * picked in its config. isConditionSatisfied reads LastVideoUpdate for this plugin and compares
 * the update's type string to the config_VideoType set. fillLocalVarsAndValues exposes that same
 * update's variables under the ay prefix. IntentPlaylists.fire stores these updates through
 * LastVideoUpdate.setLastVideo.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.activity.ActivityConfigCondition;
import com.fenvolia.autoyoutube.taskervars.LastVideoUpdate;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.ArrayList;
import java.util.HashMap;

public class IntentPlaylistEvent extends IntentTaskerConditionPlugin {
    public IntentPlaylistEvent(Context context) {
        super(context);
    }

    public IntentPlaylistEvent(Context context, Intent i) {
        super(context, i);
    }

    @Override
    protected boolean isEvent() {
        return true;
    }

    @Override
    public boolean isConditionSatisfied() {
        LastVideoUpdate update = LastVideoUpdate.getInstance(this.context, this);
        boolean contains;
        // No stored update, or one without content, never satisfies the condition.
        if (update == null || update.getUpdate() == null) {
            contains = false;
        } else {
            // The type is compared through its toString against the picked values, so an empty
            // selection matches nothing.
            contains = getVideoTypes().contains(update.getUpdate().getType().toString());
        }
        return contains;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigCondition.class;
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder blurb = new StringBuilder();
        appendIfNotNull(blurb, "Video Type", getVideoTypeName());
        // The blurb only shows the picked video types.
        super.setExtraStringBlurb(blurb.toString());
    }

    @Override
    protected void addKeysToList() {
        // The picked types are stored as a set under config_VideoType and read back as a list by
        // getVideoTypes.
        addSetKey(R.string.config_VideoType);
    }

    public ArrayList<String> getVideoTypes() {
        return getTaskerValueArrayList(R.string.config_VideoType);
    }

    public String getVideoTypeName() {
        return getEntryFromListValue(R.array.config_ListType_values, R.array.config_ListType_entries, getVideoTypes());
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> values) {
        // The base variables go in first; the update's variables are added after them.
        super.fillLocalVarsAndValues(values);
        LastVideoUpdate update = LastVideoUpdate.getInstance(this.context, this);
        // Without a stored update only the base variables are filled.
        if (update != null) {
            update.addVariables(values, "ay");
        }
    }

    @Override
    protected boolean isTaskerEvent() {
        return true;
    }
}
