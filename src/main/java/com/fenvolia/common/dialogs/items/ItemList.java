/*
 * A plain ArrayList with one added flag, which only SelectionDialog reads; autoSelect starts
 * false.
 */
package com.fenvolia.common.dialogs.items;

import java.util.ArrayList;

/**
 * The choices of a selection dialog. With autoSelect, a list of one item is chosen without showing
 * the dialog.
 */
public class ItemList extends ArrayList<DialogItem> {
    private boolean autoSelect;

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }
}
