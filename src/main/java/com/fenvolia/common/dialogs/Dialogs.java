/*
 * Entry points for confirm and OK/Cancel dialogs, where showConfirm only forwards to
 * DialogConfirm. showOkCancel, unlike the other dialogs here, calls its callbacks directly and
 * hands them the DialogInterface, so callers can act on the dialog itself.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.callbacks.ResultCallback;

public class Dialogs {
    public static void showConfirm(Context context, String title, String message, Runnable yes) {
        DialogConfirm.show(context, title, message, yes);
    }

    /**
     * OK runs ok; Cancel and cancelling the dialog run cancel. Each gets the dialog.
     */
    public static void showOkCancel(Activity activity, String title, String message, final ResultCallback<DialogInterface> ok, final ResultCallback<DialogInterface> cancel) {
        // ok and cancel are called without a null check, so both must be given; cancel runs both
        // for the Cancel button and for a back-key cancel.
        DialogHelper.builder(activity, title, message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ok.run(dialog);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.run(dialog);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel.run(dialog);
                    }
                })
                .show();
    }
}
