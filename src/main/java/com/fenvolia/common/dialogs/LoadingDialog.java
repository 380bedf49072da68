/*
 * The constructor and dismiss both post to the main thread, so their runnables run there in call
 * order. The dismissed flag tells the show runnable whether showing still makes sense.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a message. show and dismiss may be called from any thread: the dialog itself is
 * shown and dismissed on the main thread.
 */
public class LoadingDialog {
    private final Activity activity;
    private ProgressDialog dialog;
    /**
     * Set by dismiss; if dismiss runs before the show runnable, the spinner is never created.
     */
    private boolean dismissed;

    LoadingDialog(final Activity activity, final String title, final String message) {
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!dismissed)
                    dialog = ProgressDialog.show(activity, title, message, true);
            }
        });
    }

    public static LoadingDialog show(Activity activity, String message) {
        return new LoadingDialog(activity, null, message);
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissed = true;
                // Null when the show runnable has not run yet, and dismissed then stops it from
                // showing.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
}
