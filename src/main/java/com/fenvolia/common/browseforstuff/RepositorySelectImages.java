/*
 * In-memory repository of SelectedImage items; getEmptyList hands out a new SelectedImageList from
 * createList on every call.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.viewmodel.RepositoryBaseListMemory;

public final class RepositorySelectImages extends RepositoryBaseListMemory<SelectedImage, SelectedImageList> {

    @Override
    public SelectedImageList getEmptyList() {
        return createList();
    }

    protected SelectedImageList createList() {
        return new SelectedImageList();
    }
}
