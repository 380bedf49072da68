/*
 * Common base of this app's video actions, such as IntentVideos and IntentVideoDetails. Each runs
 * in ServiceLongRunningTaskerActionAutoYoutube. fire reports plain success unless a subclass
 * overrides it. By default every Tasker variable the plugin declares is requested.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.service.ServiceLongRunningTaskerActionAutoYoutube;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.TaskerVariableClass;

public abstract class IntentActionBase<TResult> extends IntentTaskerActionPlugin {
    public IntentActionBase(Context context) {
        super(context);
    }

    public IntentActionBase(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public Class<?> getLongRunningServiceClass() {
        return ServiceLongRunningTaskerActionAutoYoutube.class;
    }

    @Override
    public ActionFireResult fire() {
        // A success result with no data; IntentPlaylists and IntentVideoDetails replace this with
        // a fetch.
        return new ActionFireResult();
    }

    /**
     * Every variable of the update (getLastReceivedUpdate) by default, so the config screens give
     * Tasker all of them.
     */
    @Override
    public void getDefaultFieldsToGet(DefaultFieldsToGet defaultFieldsToGet) {
        // Names come from the variables of the current update's class, so before any fetch the
        // empty update objects still supply the full set.
        for (TaskerVariableClass variable : getTaskerVariables()) {
            defaultFieldsToGet.add(variable.getName());
        }
    }
}
