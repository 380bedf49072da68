/*
 * Adds factories that take a title to LoadingDialog. Constructing one already schedules the
 * spinner, so show only builds the object and returns it for a later dismiss.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

/**
 * A LoadingDialog that may have a title.
 */
public class DialogProgress extends LoadingDialog {
    DialogProgress(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    public static DialogProgress show(Activity activity, String message) {
        return new DialogProgress(activity, null, message);
    }

    public static DialogProgress show(Activity activity, String title, String message) {
        return new DialogProgress(activity, title, message);
    }
}
