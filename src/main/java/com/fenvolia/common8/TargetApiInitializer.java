/*
 * Kotlin zero-argument function object whose single INSTANCE computes the target SDK for the lazy
 * in TargetApiHolder.
 */
package com.fenvolia.common8;

import android.content.pm.ApplicationInfo;

import com.fenvolia.common.App;

import kotlin.jvm.internal.Lambda;

final class TargetApiInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final TargetApiInitializer INSTANCE = new TargetApiInitializer();

    TargetApiInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        return this.computeTargetSdk();
    }

    /**
     * Reads targetSdkVersion from the application info. It falls back to the device SDK level when
     * the App instance or its info is unavailable.
     */
    public final int computeTargetSdk() {
        App app = App.getInstance();
        if (app != null) {

            final ApplicationInfo appInfo = app.getApplicationInfo();
            if (appInfo != null) {
                return appInfo.targetSdkVersion;
            }

        }
        return AndroidVersion.sdkInt;
    }
}
