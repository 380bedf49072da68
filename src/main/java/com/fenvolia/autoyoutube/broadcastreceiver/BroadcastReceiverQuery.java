/*
 * Supplies a new ConditionPluginFactory, built from the given Context, as the intent factory of
 * the shared Tasker query receiver it extends. getIntentFactory goes through createFactory, which
 * a subclass can override.
 */
package com.fenvolia.autoyoutube.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autoyoutube.intent.ConditionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;

public class BroadcastReceiverQuery extends com.fenvolia.common.tasker.BroadcastReceiverQuery {
    @Override
    protected IntentTaskerPluginFactory getIntentFactory(Context context) {
        return createFactory(context);
    }

    protected ConditionPluginFactory createFactory(Context context) {
        return new ConditionPluginFactory(context);
    }
}
