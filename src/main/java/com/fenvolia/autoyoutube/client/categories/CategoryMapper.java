/*
 * Turns a CategoryListResponse into a VideoCategoryList. The shared INSTANCE is the map step in
 * CategoriesDataSource.observeItems, so each answer becomes a list.
 */
package com.fenvolia.autoyoutube.client.categories;

import io.reactivex.functions.Function;

final class CategoryMapper<T, R> implements Function<T, R> {
    public static final CategoryMapper INSTANCE = new CategoryMapper();

    CategoryMapper() {
    }

    @Override
    public Object apply(Object o) {
        return mapToCategories((CategoryListResponse) o);
    }

    public final VideoCategoryList mapToCategories(CategoryListResponse response) {
        // Mask 1 sets an empty-string id and keeps the response's items as the list.
        return new VideoCategoryList(null, response.getItems(), 1, null);
    }
}
