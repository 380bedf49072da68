/*
 * Keeps categories in memory through the base repository. It refreshes them from its own
 * CategoriesDataSource and starts from an empty VideoCategoryList.
 */
package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.common.viewmodel.ItemsMutator;
import com.fenvolia.common.viewmodel.ModelList;
import com.fenvolia.common.viewmodel.RepositoryBaseListMemoryWithRefresher;

public final class RepositoryCategories extends RepositoryBaseListMemoryWithRefresher {
    private final CategoriesDataSource dataSource = new CategoriesDataSource();

    @Override
    public ItemsMutator getRefresher() {
        return getDataSource();
    }

    @Override
    public ModelList getEmptyList() {
        return createEmptyList();
    }

    public CategoriesDataSource getDataSource() {
        return this.dataSource;
    }

    protected VideoCategoryList createEmptyList() {
        // Mask 3 gives an empty-string id and a new ArrayList, the same as VideoCategoryList's
        // no-argument constructor.
        return new VideoCategoryList(null, null, 3, null);
    }
}
