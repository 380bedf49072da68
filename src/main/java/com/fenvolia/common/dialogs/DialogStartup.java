/*
 * Keeps one boolean preference per versionName, so the first call after a version change finds it
 * unset, sets it and shows the dialog.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvolia.common.Prefs;

public class DialogStartup {
    /**
     * Shows the app's "whatsnew" string resource once for each app version, if the app has one.
     */
    public static void showIfNeeded(Context context) {
        int textId = context.getResources().getIdentifier("whatsnew", "string", context.getPackageName());
        if (textId == 0)
            return;
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the version there is no key to remember the dialog by, so nothing is shown.
            return;
        }
        String prefKey = "dialogstartupshown" + version;
        if (Prefs.isSet(context, prefKey))
            return;
        // Marked before showing, so a dialog dismissed in any way still counts as seen.
        Prefs.setBoolean(context, prefKey, true);
        DialogHelper.showDialog(context, "What's New", context.getString(textId));
    }
}
