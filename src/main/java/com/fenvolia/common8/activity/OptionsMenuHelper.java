/*
 * Keeps a menu resource id and an ordered list of MenuOptions. getMenuResId is the resource to
 * inflate. addItemsToMenu adds entries the resource lacks. onOptionsItemSelected routes a
 * selection to the option with the same id.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds an activity's menu resource and its MenuOptions, and routes selections to them.
 */
public class OptionsMenuHelper {
    private final int menuResId;
    private final ArrayList<MenuOption> items = new ArrayList<>();

    public OptionsMenuHelper(int menuResId) {
        this.menuResId = menuResId;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public ArrayList<MenuOption> getItems() {
        return items;
    }

    public void setItems(MenuOption... items) {
        // Replaces the whole list. getItems hands out the live list, so changes made through it
        // are seen here.
        this.items.clear();
        Collections.addAll(this.items, items);
    }

    /**
     * Adds an item for each option whose id the inflated menu does not have.
     */
    public void addItemsToMenu(Menu menu) {
        for (MenuOption option : items) {
            if (menu.findItem(option.getId()) == null) {
                // Added items get no group, no ordering and an empty title.
                menu.add(Menu.NONE, option.getId(), Menu.NONE, "");
            }
        }
    }

    /**
     * Returns whether an option took the selection.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        for (MenuOption option : items) {
            // The first option with a matching id takes the selection; later options with the same
            // id are never called.
            if (option.getId() == item.getItemId()) {
                option.onSelected(item);
                return true;
            }
        }
        return false;
    }
}
