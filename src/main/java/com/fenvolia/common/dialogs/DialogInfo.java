/*
 * Describes the given activity itself, using its title and manifest description.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

public class DialogInfo extends InfoDialog {
    public DialogInfo(Activity activity) {
        super(activity);
    }
}
