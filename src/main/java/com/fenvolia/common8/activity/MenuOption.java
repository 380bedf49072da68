/*
 * Pairs a menu item id with two callbacks. onSelected runs when OptionsMenuHelper routes a
 * selection with this id. onPrepareMenu looks the id up in the menu and hands the result to
 * onPrepare. Both callbacks are called without a null check, so both must be given.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.callbacks.ResultCallback;

/**
 * One entry of an activity's options menu: what its selection does, and how it is prepared each
 * time the menu is shown (the MenuItem passed there is null when the menu lacks the id).
 */
public class MenuOption {
    private final int id;
    private final ResultCallback<MenuItem> onSelected;
    private final ResultCallback<MenuItem> onPrepare;

    public MenuOption(int id, ResultCallback<MenuItem> onSelected, ResultCallback<MenuItem> onPrepare) {
        this.id = id;
        this.onSelected = onSelected;
        this.onPrepare = onPrepare;
    }

    public int getId() {
        return id;
    }

    public void onSelected(MenuItem item) {
        onSelected.run(item);
    }

    public void onPrepareMenu(Menu menu) {
        onPrepare.run(menu.findItem(id));
    }
}
