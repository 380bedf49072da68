/*
 * A ModelList of VideoCategory whose Object overloads of contains, indexOf, lastIndexOf and remove
 * check the type first. Anything that is not a VideoCategory gets false or -1; categories go to
 * the typed methods, which call the ModelList implementation.
 */
package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.common.viewmodel.ModelList;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VideoCategoryList extends ModelList<VideoCategory> {
    public VideoCategoryList(String uniqueId, Collection<VideoCategory> existing) {
        super(uniqueId, existing);
    }

    // Bit 1 of the mask selects an empty id, bit 2 a new empty list.
    public VideoCategoryList(String uniqueId, Collection existing, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 (no-argument constructor, RepositoryCategories) gives id "" and a
        // fresh list, and mask 1 (CategoryMapper) keeps the given items.
        this((mask & 1) != 0 ? "" : uniqueId, (mask & 2) != 0 ? new ArrayList() : existing);
    }

    public boolean removeCategory(VideoCategory videoCategory) {
        // Calls super, not this: remove here would dispatch to the Object override below, which
        // calls back into this method without end.
        return super.remove(videoCategory);
    }

    public int lastIndexOfCategory(VideoCategory videoCategory) {
        return super.lastIndexOf(videoCategory);
    }

    public boolean containsCategory(VideoCategory videoCategory) {
        return super.contains(videoCategory);
    }

    @Override
    public final boolean contains(Object o) {
        // null is not an instance of VideoCategory, so contains(null) is false without reaching
        // ModelList.
        return o instanceof VideoCategory ? containsCategory((VideoCategory) o) : false;
    }

    public int indexOfCategory(VideoCategory videoCategory) {
        return super.indexOf(videoCategory);
    }

    @Override
    public final int indexOf(Object o) {
        // Non-categories, null included, give -1 without a search.
        return o instanceof VideoCategory ? indexOfCategory((VideoCategory) o) : -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof VideoCategory ? lastIndexOfCategory((VideoCategory) o) : -1;
    }

    @Override
    public final boolean remove(Object o) {
        // Removing a non-category, or null, changes nothing and reports false.
        return o instanceof VideoCategory ? removeCategory((VideoCategory) o) : false;
    }

    public VideoCategoryList() {
        // Mask 3: empty-string id and a new empty list.
        this(null, null, 3, null);
    }
}
