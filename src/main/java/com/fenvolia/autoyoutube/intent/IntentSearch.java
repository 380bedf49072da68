/*
 * Tasker search action built on the dynamic plugin base. InputSearch is its input type,
 * SearchOutputProvider supplies its output, and ActivityConfigSearch is its config screen. The
 * long-running service and the ay variable prefix come from IntentTaskerActionPluginDynamicBase.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.activity.ActivityConfigSearch;
import com.fenvolia.autoyoutube.search.InputSearch;
import com.fenvolia.autoyoutube.search.SearchOutputProvider;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutputProviders;

public class IntentSearch extends IntentTaskerActionPluginDynamicBase<InputSearch> {

    public IntentSearch(Context context) {
        super(context);
    }

    public IntentSearch(Context context, Intent i) {
        super(context, i);
    }

    @Override
    protected Class<? extends InputSearch> getInputClass() {
        return InputSearch.class;
    }

    @Override
    protected void addOutputProviders(TaskerDynamicOutputProviders providers) {
        providers.add(new SearchOutputProvider());
    }
    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigSearch.class;
    }

}
