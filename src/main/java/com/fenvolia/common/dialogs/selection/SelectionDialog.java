/*
 * Decides between handing over the only item and showing SelectionDialogWithOptions, which is
 * always cancelable when called from here.
 */
package com.fenvolia.common.dialogs.selection;

import android.app.Activity;

import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.dialogs.items.DialogItem;
import com.fenvolia.common.dialogs.items.ItemList;

public class SelectionDialog {
    /**
     * Touching an item hands it to callback, cancelling hands null. With items.isAutoSelect(), a
     * single item is handed over without showing the dialog.
     */
    public static void show(Activity activity, String title, ItemList items, ResultCallback<DialogItem> callback) {
        // Both conditions are needed: an empty list, or a list without autoSelect, still shows the
        // dialog.
        if (items.isAutoSelect() && items.size() == 1)
            callback.run(items.get(0));
        else
            SelectionDialogWithOptions.show(activity, title, items, callback, true);
    }
}
