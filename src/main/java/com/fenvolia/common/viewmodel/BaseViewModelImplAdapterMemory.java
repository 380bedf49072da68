/*
 * Behaves exactly like the cache adapter base but requires a repository whose cache side is an
 * InMemoryItemsViewModel. The constructor adds nothing beyond forwarding the Application.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;

public abstract class BaseViewModelImplAdapterMemory<TRepository extends RepositoryBaseList<? extends InMemoryItemsViewModel<TItem, TItems>, ? extends ItemsMutator<TItem, TItems>, TItem, TItems>, TItems extends ModelList<TItem>, TItem> extends BaseViewModelImplAdapterCache<ItemsMutator<TItem, TItems>, TRepository, TItems, TItem> implements ListViewModel<TItems, TItem> {
    public BaseViewModelImplAdapterMemory(Application app) {
        super(app);
    }
}
