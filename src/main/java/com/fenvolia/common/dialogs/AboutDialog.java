/*
 * An InfoDialog given title, message and host; a null message falls back to the manifest
 * description.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

public class AboutDialog extends InfoDialog {
    public AboutDialog(Activity activity, String title, String message, Object host) {
        super(activity, title, message, host);
    }
}
