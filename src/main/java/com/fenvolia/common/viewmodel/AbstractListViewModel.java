/*
 * Base for list view models whose single-add, add, remove and replace operations all finish at
 * once without changing any list. Subclasses must still supply observeItems from ItemsSource.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractListViewModel<TItem, TItems extends ArrayList<TItem>> implements ItemsMutator<TItem, TItems> {
    @Override
    public Completable addItems(Collection<? extends TItem> items) {
        // Rejects a null collection before returning. The collection's contents are never read.
        Intrinsics.checkParameterIsNotNull(items, "items");
        return Completable.complete();
    }

    @Override
    public Completable removeItems(Collection<? extends TItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        return Completable.complete();
    }

    @Override
    public Completable addItem(TItem item) {
        return Completable.complete();
    }

    @Override
    public Completable replaceItems(Collection<? extends TItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        return Completable.complete();
    }

}
