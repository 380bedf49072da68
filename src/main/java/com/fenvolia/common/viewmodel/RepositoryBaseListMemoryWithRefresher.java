/*
 * Makes getRefresher abstract again, so subclasses must supply one in place of the inherited null.
 */
package com.fenvolia.common.viewmodel;

/**
 * In-memory repository that is filled, and refreshed, from the refresher.
 */
public abstract class RepositoryBaseListMemoryWithRefresher<TItem, TItems extends ModelList<TItem>> extends RepositoryBaseListMemory<TItem, TItems> {
    @Override
    public abstract ItemsMutator<TItem, TItems> getRefresher();
}
