/*
 * Stores the dialog's texts and actions at construction and builds a fresh AlertDialog from them
 * on every show. It uses DialogHelper's listeners, which skip a null action, so any of the three
 * Runnables may be null.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

/**
 * A dialog with a Close and an OK button. message, when given, comes before body.
 */
public class CustomDialog {
    private final Activity activity;
    private final String title;
    private final String text;
    private final boolean cancelable;
    private final Runnable close;
    private final Runnable ok;
    private final Runnable cancel;

    /**
     * Close runs close, OK runs ok, and cancelling the dialog (only possible when cancelable) runs
     * cancel.
     */
    public CustomDialog(Activity activity, String title, String message, String body, boolean cancelable, Runnable close, Runnable ok, Runnable cancel) {
        this.activity = activity;
        this.title = title;
        // For example, message "Saved" and body "Restart now?" give "Saved\n\nRestart now?", while
        // a null message leaves just the body.
        this.text = message == null ? body : message + "\n\n" + body;
        this.cancelable = cancelable;
        this.close = close;
        this.ok = ok;
        this.cancel = cancel;
    }

    public void show() {
        DialogHelper.builder(activity, title, text)
                .setCancelable(cancelable)
                .setNegativeButton("Close", DialogHelper.onClick(close))
                .setPositiveButton(android.R.string.ok, DialogHelper.onClick(ok))
                .setOnCancelListener(DialogHelper.onCancel(cancel))
                .show();
    }
}
