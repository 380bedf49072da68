package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.common.tasker.TaskerVariable;

/**
 * The shape of one category as Tasker variables; used in CategoryListResponse as a class token.
 */
public final class CategoryItemType {
    private String id;
    private String title;

    @TaskerVariable(Name = "categoryid", Label = "Category Id")
    public String getId() {
        return id;
    }

    @TaskerVariable(Name = "categorytitle", Label = "Category Title")
    public String getTitle() {
        return title;
    }
}
