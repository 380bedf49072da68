/*
 * A videoCategories answer as a ResultList of VideoCategory. Its required classes are the one
 * CategoryItemType, whose getters describe the Tasker variables for one category.
 */
package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.autoyoutube.client.ResultList;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CategoryListResponse extends ResultList<VideoCategory> {
    public CategoryListResponse() {
        super(null, null, null, null, null, 31, null);
    }

    @Override
    public Collection getRequiredClasses() {
        return getItemTypes();
    }

    public List<Class<CategoryItemType>> getItemTypes() {
        return CollectionsKt.listOf(CategoryItemType.class);
    }
}
