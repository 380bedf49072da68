/*
 * Extends ItemsSource with operations that add one item, or add, remove or replace several items,
 * each reporting completion through a Completable.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collection;

public interface ItemsMutator<TItem, TItems extends ArrayList<TItem>> extends ItemsSource<TItem, TItems> {
    Completable addItem(TItem item);

    Completable addItems(Collection<? extends TItem> items);

    Completable removeItems(Collection<? extends TItem> items);

    Completable replaceItems(Collection<? extends TItem> items);
}
