/*
 * Only builds the IntentSearch from the received intent; everything else on the screen comes from
 * ActivityConfigDynamic with InputSearch as its input type.
 */
package com.fenvolia.autoyoutube.activity;

import android.content.Intent;

import com.fenvolia.autoyoutube.intent.IntentSearch;
import com.fenvolia.autoyoutube.search.InputSearch;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;

/**
 * Config screen of the search action, generated from InputSearch.
 */
public class ActivityConfigSearch extends ActivityConfigDynamic<InputSearch, IntentSearch> {
    @Override
    protected IntentSearch instantiateTaskerIntent(Intent intent) {
        return new IntentSearch(this, intent);
    }
}
