/*
 * Built on DialogHelper.builder with fixed English button texts, and the dialog stays cancelable
 * by default.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

public class YesNoDialog {
    /**
     * Yes runs yes; No and cancelling the dialog run no. Either may be null.
     */
    public static void show(Context context, String title, String message, Runnable yes, Runnable no) {
        DialogHelper.builder(context, title, message)
                .setPositiveButton("Yes", DialogHelper.onClick(yes))
                .setNegativeButton("No", DialogHelper.onClick(no))
                .setOnCancelListener(DialogHelper.onCancel(no))
                .show();
    }
}
