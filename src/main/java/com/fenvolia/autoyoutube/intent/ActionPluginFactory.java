/*
 * Picks the Tasker action plugin for an incoming intent. Playlists, search and video details are
 * tried in that order, each by its own isOfType check against the stored context. The first match
 * is built from the context and the intent, and get hands that choice to the caller.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

public class ActionPluginFactory extends IntentTaskerActionPluginFactory {
    @Override
    public IntentTaskerPlugin get(Intent intent) {
        return createActionPlugin(intent);
    }

    public ActionPluginFactory(Context context) {
        super(context);
    }

    public IntentTaskerActionPlugin createActionPlugin(Intent intent) {
        if (IntentPlaylists.isOfType(this.context, intent, IntentPlaylists.class)) {
            return new IntentPlaylists(this.context, intent);
        }
        if (IntentSearch.isOfType(this.context, intent, IntentSearch.class)) {
            return new IntentSearch(this.context, intent);
        }
        if (IntentVideoDetails.isOfType(this.context, intent, IntentVideoDetails.class)) {
            return new IntentVideoDetails(this.context, intent);
        }
        // An intent that matches none of the three gives null to the caller of get.
        return null;
    }
}
