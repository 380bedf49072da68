/*
 * Base for actions that fetch a list of videos. It adds the number-of-results config key and blurb
 * line, and holds the fetched VideoListState in listUpdate, which subclasses such as
 * IntentPlaylists set in fire. fillLocalVarsAndValues turns that state into ay-prefixed Tasker
 * variables. getLastReceivedUpdate returns the same state, or an empty one before any fetch.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.list.VideoListState;

import java.util.HashMap;

public abstract class IntentVideos extends IntentActionBase {
    /**
     * Null until a subclass's fire stores a state; it is passed as is to getLocalVarAndValues.
     */
    protected VideoListState listUpdate = null;

    public IntentVideos(Context context) {
        super(context);
    }

    public IntentVideos(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder builder = new StringBuilder();
        appendIfNotNull(builder, "Number Of Results", getNumberOfResults());
        super.setExtraStringBlurb(builder.toString());
    }

    @Override
    protected void addKeysToList() {
        addStringKey(R.string.config_NumberOfResults);
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> vars) {
        super.fillLocalVarsAndValues(vars);
        // putAll runs after the base fill, so these values replace same-named ones the base set.
        vars.putAll(getLocalVarAndValues(this.context, "ay", this.listUpdate));
    }

    public String getNumberOfResults() {
        return getTaskerValue(R.string.config_NumberOfResults);
    }

    /**
     * The fetched list; before a fetch an empty one, whose class gives the variables the screens
     * list.
     */
    @Override
    protected Object getLastReceivedUpdate() {
        return this.listUpdate != null ? this.listUpdate : new VideoListState();
    }

    @Override
    protected String getVarNamePrefix() {
        return "ay";
    }
}
