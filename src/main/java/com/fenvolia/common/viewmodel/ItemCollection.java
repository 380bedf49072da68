package com.fenvolia.common.viewmodel;

import java.util.ArrayList;

/**
 * The actions offered for the items of a list.
 */
public final class ItemCollection<TItem> extends ArrayList<ItemOption<TItem>> {
}
