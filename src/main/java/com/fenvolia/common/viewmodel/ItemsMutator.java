package com.fenvolia.common.viewmodel;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adds change operations to ItemsSource; each one reports its outcome as a Completable.
 */
public interface ItemsMutator<TItem, TItems extends ArrayList<TItem>> extends ItemsSource<TItem, TItems> {
    Completable addItem(TItem tItem);

    Completable addItems(Collection<? extends TItem> collection);

    Completable removeItems(Collection<? extends TItem> collection);

    Completable replaceItems(Collection<? extends TItem> collection);
}
