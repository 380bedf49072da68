/*
 * Supplies a new ActionPluginFactory, built from the given Context, as the intent factory of the
 * shared Tasker fire receiver it extends. getIntentFactory goes through createFactory, which a
 * subclass can override.
 */
package com.fenvolia.autoyoutube.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autoyoutube.intent.ActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;

public class BroadcastReceiverFire extends com.fenvolia.common.tasker.BroadcastReceiverFire {
    @Override
    protected IntentTaskerPluginFactory getIntentFactory(Context context) {
        return createFactory(context);
    }

    protected ActionPluginFactory createFactory(Context context) {
        return new ActionPluginFactory(context);
    }
}
