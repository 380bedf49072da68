/*
 * An AlertDialog built fully in its constructor: a title, a message looked up from the manifest
 * when none is given, and an OK button that only closes it. getDescription tries the host
 * activity's descriptionRes, then the application's, and yields null when both are 0.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Tells about a screen: its title and the android:description the manifest gives its activity (or,
 * without one, the app's).
 */
public class InfoDialog extends AlertDialog {
    public InfoDialog(Activity activity) {
        this(activity, activity.getTitle(), null, activity);
    }

    /**
     * message, when null, is taken from host's manifest description when host is an activity.
     */
    protected InfoDialog(Activity activity, CharSequence title, CharSequence message, Object host) {
        super(activity);
        setTitle(title);
        setMessage(message != null ? message : getDescription(activity, host));
        // The cast picks the OnClickListener overload of setButton, and the null listener means OK
        // only dismisses.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }

    private static CharSequence getDescription(Activity activity, Object host) {
        int description = 0;
        if (host instanceof Activity) {
            try {
                description = activity.getPackageManager().getActivityInfo(((Activity) host).getComponentName(), 0).descriptionRes;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // An unknown component, or one without a description, leaves 0 here, so the app's
        // description is used.
        if (description == 0)
            description = activity.getApplicationInfo().descriptionRes;
        return description == 0 ? null : activity.getText(description);
    }
}
