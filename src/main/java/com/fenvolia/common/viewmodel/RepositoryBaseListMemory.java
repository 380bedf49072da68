/*
 * List repository kept only in memory. getCache builds an InMemoryItemsViewModel from getEmptyList
 * on first use and then reuses it. getRefresher returns null, so refresh always serves the cache
 * and isSelectionMode is false.
 */
package com.fenvolia.common.viewmodel;

/**
 * Repository whose list lives only in memory, starting from getEmptyList.
 */
public abstract class RepositoryBaseListMemory<TItem, TItems extends ModelList<TItem>> extends RepositoryBaseList<InMemoryItemsViewModel<TItem, TItems>, ItemsMutator<TItem, TItems>, TItem, TItems> {
    private InMemoryItemsViewModel<TItem, TItems> cache;

    public abstract TItems getEmptyList();

    @Override
    public InMemoryItemsViewModel<TItem, TItems> getCache() {
        if (this.cache == null) {
            this.cache = new InMemoryItemsViewModel<>(getEmptyList());
        }
        return this.cache;
    }

    @Override
    public ItemsMutator<TItem, TItems> getRefresher() {
        return null;
    }
}
