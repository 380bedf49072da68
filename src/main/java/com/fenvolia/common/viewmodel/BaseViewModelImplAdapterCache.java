/*
 * Narrows the list adapter view-model base so both its data-source slots are the same ItemsMutator
 * over TItem and TItems. The repository stays open, and the constructor only passes the
 * Application up.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;

public abstract class BaseViewModelImplAdapterCache<TDataSourceCache extends ItemsMutator<TItem, TItems>, TRepository extends RepositoryBaseList<? extends TDataSourceCache, ? extends ItemsMutator<TItem, TItems>, TItem, TItems>, TItems extends ModelList<TItem>, TItem> extends ModelBaseAdapterImpl<ItemsMutator<TItem, TItems>, ItemsMutator<TItem, TItems>, TRepository, TItems, TItem> implements ListViewModel<TItems, TItem> {
    public BaseViewModelImplAdapterCache(Application app) {
        super(app);
    }

}
