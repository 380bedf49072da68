/*
 * Counterpart of the action factory for Tasker conditions. Only IntentPlaylistEvent is recognised,
 * through its isOfType check, and it is built from the stored context and the intent.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerConditionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

public class ConditionPluginFactory extends IntentTaskerConditionPluginFactory {
    @Override
    public IntentTaskerPlugin get(Intent intent) {
        return createConditionPlugin(intent);
    }

    public ConditionPluginFactory(Context context) {
        super(context);
    }

    public IntentTaskerConditionPlugin createConditionPlugin(Intent intent) {
        if (IntentPlaylistEvent.isOfType(this.context, intent, IntentPlaylistEvent.class)) {
            return new IntentPlaylistEvent(this.context, intent);
        }
        // Any other intent gives null.
        return null;
    }
}
