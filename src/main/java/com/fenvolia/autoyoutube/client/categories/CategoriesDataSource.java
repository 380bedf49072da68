package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.autoyoutube.client.YouTubeClient;
import com.fenvolia.common.viewmodel.AbstractListViewModel;

import io.reactivex.d.g;
import io.reactivex.n;

public final class CategoriesDataSource extends AbstractListViewModel<VideoCategory, VideoCategoryList> {
    @Override
    public n<VideoCategoryList> loadItems() {
        // Mask 1 replaces the null regionCode, so categories are always requested for region "US".
        return VideoCategoriesService.VideoCategoriesServiceKt.listCategories$default(YouTubeClient.Companion.getCategoriesService(), null, 1, null).b((g) CategoryMapper.INSTANCE);
    }
}
