/*
 * Base for this app's dynamic-input Tasker actions, fixing two shared settings. They run in
 * ServiceLongRunningTaskerActionAutoYoutube, as IntentActionBase's actions do, and their variables
 * use the ay prefix, as IntentVideos and IntentVideoDetails do.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.service.ServiceLongRunningTaskerActionAutoYoutube;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class IntentTaskerActionPluginDynamicBase<TInput extends TaskerDynamicInput> extends IntentTaskerActionPluginDynamic<TInput> {
    public IntentTaskerActionPluginDynamicBase(Context context) {
        super(context);
    }

    public IntentTaskerActionPluginDynamicBase(Context context, Intent i) {
        super(context, i);
    }

    @Override
    public Class<?> getLongRunningServiceClass() {
        return ServiceLongRunningTaskerActionAutoYoutube.class;
    }

    @Override
    protected String getVarNamePrefix() {
        return "ay";
    }
}
