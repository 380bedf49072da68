/*
 * Zero-argument function that always returns the list it was built with. It serves as the lazy
 * initializer in InMemoryItemsViewModel.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ItemsSupplier extends Lambda implements Function0 {
    final ModelList list;

    public final ModelList getList() {
        return this.list;
    }

    @Override
    public Object invoke() {
        return getList();
    }

    ItemsSupplier(ModelList modelList) {
        super(0);
        this.list = modelList;
    }
}
