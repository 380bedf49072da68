/*
 * Wraps the items in an ArrayAdapter whose rows are the platform's select_dialog_item text views,
 * with each item's icon added at the start, and gives it to an AlertDialog. The click position
 * indexes back into the same ItemList.
 */
package com.fenvolia.common.dialogs.selection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.dialogs.items.DialogItem;
import com.fenvolia.common.dialogs.items.ItemList;

/**
 * A list of choices with their icons.
 */
public class SelectionDialogWithOptions {
    /**
     * Touching an item hands it to callback; cancelling the dialog (only when cancelable) hands
     * null.
     */
    public static void show(final Activity activity, String title, final ItemList items, final ResultCallback<DialogItem> callback, boolean cancelable) {
        ArrayAdapter<DialogItem> adapter = new ArrayAdapter<DialogItem>(activity, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row's text view shows the item's toString, which is its label, and super
                // reuses a recycled convertView.
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Relative placement puts the icon on the start side in right-to-left layouts too;
                // getIcon reloads it each time a row is bound.
                view.setCompoundDrawablesRelative(getItem(position).getIcon(activity), null, null, null);
                // The gap between icon and text equals the row's start padding.
                view.setCompoundDrawablePadding(view.getPaddingStart());
                return view;
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(cancelable)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position, the same index as in items.
                        callback.run(items.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.run(null);
                    }
                })
                .show();
    }
}
