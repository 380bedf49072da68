/*
 * Shows an EditText prefilled with defaultValue inside a DialogHelper dialog and reads it only
 * when OK is pressed.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvolia.common.callbacks.ResultCallback;

public class TextInputDialog {
    /**
     * OK hands the entered text to result; Cancel and cancelling the dialog run cancel.
     */
    public static void show(Context context, String title, String message, String defaultValue, final ResultCallback<String> result, Runnable cancel) {
        // Final so the OK listener can read it after the user has typed.
        final EditText input = new EditText(context);
        input.setText(defaultValue);
        DialogHelper.builder(context, title, message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // result is called without a null check, so it must be given; cancel may
                        // be null.
                        result.run(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, DialogHelper.onClick(cancel))
                .setOnCancelListener(DialogHelper.onCancel(cancel))
                .show();
    }
}
