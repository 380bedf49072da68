/*
 * Service started and stopped through the App instance with an explicit intent for this class, so
 * stop targets the same service that start launched. It reports foreground mode for every context
 * and supplies "Authorizing..." and the app name as notification text and title.
 */
package com.fenvolia.retrofit.auth;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.App;
import com.fenvolia.common.service.BaseService;
import com.fenvolia.reactive.R;

public class ServiceAuth extends BaseService {
    public static void start() {
        App.getInstance().startService(getServiceIntent());
    }

    public static void stop() {
        App.getInstance().stopService(getServiceIntent());
    }

    private static Intent getServiceIntent() {
        return new Intent(App.getInstance(), ServiceAuth.class);
    }

    @Override
    public boolean isForegroundOn(Context context) {
        return true;
    }

    @Override
    protected String getNotificationText() {
        return "Authorizing...";
    }

    @Override
    protected String getServiceTitle() {
        return getString(R.string.app_name);
    }
}
