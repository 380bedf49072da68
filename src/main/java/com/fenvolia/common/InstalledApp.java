/*
 * Holds an immutable package name and label. The icon URI is derived from the package alone and
 * rebuilt on every call.
 */
package com.fenvolia.common;

import com.fenvolia.common.dialogs.selection.PackageIcons;

/**
 * One installed app: its package and its label.
 */
public class InstalledApp {
    private final String packageName;
    private final String appName;

    public InstalledApp(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * An android.resource URI of the app's launcher icon.
     */
    public String getIconUri() {
        // Calls PackageIcons on every read; nothing is cached here.
        return PackageIcons.getIconUri(packageName).toString();
    }
}
