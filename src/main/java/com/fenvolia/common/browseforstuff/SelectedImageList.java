/*
 * List of SelectedImage built on ModelList. The Object-typed lookup and removal overrides check
 * the argument's type, then delegate to typed helpers that call the ModelList versions. A second
 * constructor builds the list from plain paths, each wrapped in a new image.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.viewmodel.ModelList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class SelectedImageList extends ModelList<SelectedImage> {

    public SelectedImageList() {
        super(null, null, 3, null);
    }

    public int indexOfItem(SelectedImage item) {
        return super.indexOf(item);
    }

    public boolean removeItem(SelectedImage item) {
        return super.remove(item);
    }

    public boolean containsItem(SelectedImage item) {
        return super.contains(item);
    }

    /**
     * Any argument that is not a SelectedImage, null included, gives false without reaching the
     * list.
     */
    @Override
    public final boolean contains(Object item) {
        if (item instanceof SelectedImage) {
            return containsItem((SelectedImage) item);
        }
        return false;
    }

    public int lastIndexOfItem(SelectedImage item) {
        return super.lastIndexOf(item);
    }

    /**
     * An argument of another type gets -1, the same answer as for an item that is absent.
     */
    @Override
    public final int indexOf(Object item) {
        if (item instanceof SelectedImage) {
            return indexOfItem((SelectedImage) item);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object item) {
        if (item instanceof SelectedImage) {
            return lastIndexOfItem((SelectedImage) item);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object item) {
        if (item instanceof SelectedImage) {
            return removeItem((SelectedImage) item);
        }
        return false;
    }

    /**
     * Each path gets its own random id through mask 2, so duplicate paths become separate items
     * that equals does not merge. The size of paths sets the initial capacity.
     */
    public SelectedImageList(Collection<String> paths) {
        this();
        List<SelectedImage> images = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));
        for (String path : paths) {
            images.add(new SelectedImage(path, null, 2, null));
        }
        addAll(images);
    }
}
