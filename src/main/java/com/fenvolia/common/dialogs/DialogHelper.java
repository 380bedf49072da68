/*
 * Builds every dialog in this package. builder sets the title and message, and onClick and
 * onCancel wrap a Runnable in a listener that skips a null one. The public methods all go through
 * show, which adds an OK button and a cancel listener. showDialog, showInfo and showDialogOk
 * without actions are all the same call.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain message dialogs. Every callback may be null.
 */
public class DialogHelper {
    /**
     * OK runs ok; cancelling the dialog (back key, touch outside) runs cancel.
     */
    public static void show(Context context, String title, String message, Runnable ok, Runnable cancel) {
        builder(context, title, message)
                .setPositiveButton(android.R.string.ok, onClick(ok))
                .setOnCancelListener(onCancel(cancel))
                .show();
    }

    public static void showDialog(Context context, String title, String message, Runnable ok) {
        show(context, title, message, ok, null);
    }

    public static void showDialog(Context context, String title, String message) {
        show(context, title, message, null, null);
    }

    public static void showInfo(Context context, String title, String message) {
        show(context, title, message, null, null);
    }

    public static void showDialogOk(Context context, String title, String message) {
        show(context, title, message, null, null);
    }

    /**
     * Package-private, so the other dialog classes in this package can add their own buttons to
     * it.
     */
    static AlertDialog.Builder builder(Context context, CharSequence title, CharSequence message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * A listener is returned even for a null runnable, so the button stays present with no action,
     * and clicking a dialog button still closes the dialog.
     */
    static DialogInterface.OnClickListener onClick(final Runnable runnable) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (runnable != null)
                    runnable.run();
            }
        };
    }

    static DialogInterface.OnCancelListener onCancel(final Runnable runnable) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (runnable != null)
                    runnable.run();
            }
        };
    }
}
