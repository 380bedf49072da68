/*
 * Fills the two hooks that the generic ServiceLongRunningTaskerAction leaves open: which factory
 * builds the AutoYoutube action plugins, and where exceptions are sent.
 */
package com.fenvolia.autoyoutube.service;

import android.content.Context;

import com.fenvolia.autoyoutube.intent.ActionPluginFactory;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;
import com.fenvolia.common.tasker.ServiceLongRunningTaskerAction;

/**
 * The long-running service every AutoYoutube action names: BroadcastReceiverFire answers Tasker
 * "pending" and starts it with the fire intent; it runs the action and sends Tasker the result.
 */
public class ServiceLongRunningTaskerActionAutoYoutube extends ServiceLongRunningTaskerAction {
    @Override
    protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context c) {
        // Builds a new ActionPluginFactory on every call, from the context passed in; nothing is
        // cached.
        return new ActionPluginFactory(c);
    }

    @Override
    protected void notifyException(Exception e) {
        // Uses the inherited context field rather than a parameter.
        Util.reportException(context, e);
    }
}
