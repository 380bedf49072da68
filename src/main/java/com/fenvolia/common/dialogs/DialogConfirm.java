/*
 * A thin wrapper over YesNoDialog that passes null as the No action, so No does nothing.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

public class DialogConfirm {
    /**
     * Yes runs yes; No or cancelling only closes the dialog.
     */
    public static void show(Context context, String title, String message, Runnable yes) {
        YesNoDialog.show(context, title, message, yes, null);
    }
}
