/*
 * Builds the dialog with DialogHelper, so null actions are allowed; no cancel listener is set, so
 * cancelling runs neither action.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

public class DialogTwoChoices {
    /**
     * The button labelled first runs onFirst, the one labelled second runs onSecond.
     */
    public static void show(Context context, String title, String message, String first, String second, Runnable onFirst, Runnable onSecond) {
        DialogHelper.builder(context, title, message)
                .setPositiveButton(first, DialogHelper.onClick(onFirst))
                .setNegativeButton(second, DialogHelper.onClick(onSecond))
                .show();
    }
}
