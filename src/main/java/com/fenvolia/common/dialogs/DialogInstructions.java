/*
 * show checks a per-key boolean preference and, unless it is set, builds and shows the dialog. It
 * keeps the dialog so that isShowing and getDialog can report on it. Pressing "Don't show again"
 * sets the preference, which later calls to show see. showIfNeeded does the same for a string
 * resource found by name, and it uses that name as the key too.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.Prefs;

/**
 * Instructions the user can turn off with "Don't show again", remembered per key.
 */
public class DialogInstructions {
    private final Context context;
    private final String key;
    private final CharSequence title;
    private final CharSequence text;
    /**
     * Null until show has shown the dialog; it stays null when show returned false.
     */
    private AlertDialog dialog;

    public DialogInstructions(Context context, String key, CharSequence title, int textId) {
        this(context, key, title, context.getText(textId));
    }

    private DialogInstructions(Context context, String key, CharSequence title, CharSequence text) {
        this.context = context;
        this.key = key;
        this.title = title;
        this.text = text;
    }

    /**
     * Returns false, showing nothing, when the user has turned these instructions off.
     */
    public boolean show() {
        // For example, key "export" gives the preference "dontshowinstructionsexport".
        final String prefKey = "dontshowinstructions" + key;
        if (Prefs.isSet(context, prefKey))
            return false;
        dialog = DialogHelper.builder(context, title, text)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setBoolean(context, prefKey, true);
                    }
                })
                .show();
        return true;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * The instructions are the app's string resource named instruction. Returns whether they were
     * shown: false when there is no such string or the user has turned them off.
     */
    public static boolean showIfNeeded(Context context, String instruction) {
        int textId = context.getResources().getIdentifier(instruction, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists, and the && then skips
        // building the dialog.
        return textId != 0 && new DialogInstructions(context, instruction, "Instructions", context.getText(textId)).show();
    }
}
