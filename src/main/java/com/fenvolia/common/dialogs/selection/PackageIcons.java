/*
 * Builds the URI from the app's icon resource id rather than a name, using the PackageManager of
 * the shared App instance.
 */
package com.fenvolia.common.dialogs.selection;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvolia.common.App;

public class PackageIcons {
    /**
     * An android.resource URI of the package's launcher icon; the system's default app icon when
     * the package is not installed or has none, as PackageManager does.
     */
    public static Uri getIconUri(String packageName) {
        int icon = 0;
        try {
            icon = App.getInstance().getPackageManager().getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Left at 0 when the lookup failed or the app declares no icon.
        if (icon == 0)
            return Uri.parse("android.resource://android/" + android.R.drawable.sym_def_app_icon);
        return Uri.parse("android.resource://" + packageName + "/" + icon);
    }
}
