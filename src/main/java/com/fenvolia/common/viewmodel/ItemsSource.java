/*
 * Supplies a list of items once through an RxJava Single.
 */
package com.fenvolia.common.viewmodel;

import java.util.ArrayList;

public interface ItemsSource<TItem, TItems extends ArrayList<TItem>> {
    io.reactivex.Single<TItems> observeItems();
}
