package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.autoyoutube.client.YouTubeClient;
import com.fenvolia.common.viewmodel.AbstractListViewModel;

import io.reactivex.Single;

public final class CategoriesDataSource extends AbstractListViewModel<VideoCategory, VideoCategoryList> {
    /**
     * The ItemsSource method; the service comes through YouTubeClient.companion, as
     * getCategoriesService is an instance method.
     */
    @Override
    public Single<VideoCategoryList> observeItems() {
        // Mask 1 replaces the null regionCode, so categories are always requested for region "US".
        return VideoCategoriesService.VideoCategoriesDefaults.listCategories(YouTubeClient.companion.getCategoriesService(), null, 1, null).map(CategoryMapper.INSTANCE);
    }
}
