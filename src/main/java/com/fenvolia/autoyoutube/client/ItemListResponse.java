/*
 * Gives ResultList an all-set mask so an answer starts empty, reports no required classes, and
 * lets id lookups take their single item through getFirstItem.
 */
package com.fenvolia.autoyoutube.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list answer of the video API (channels, playlistItems, activities, videos) read item by item;
 * the actions make their own variables from the items, so it names no classes of its own.
 */
public final class ItemListResponse<TItem> extends ResultList<TItem> {
	public ItemListResponse() {
		// Mask 31 sets every bit, so all fields start null and items start as an empty list.
		super(null, null, null, null, null, 31, null);
	}

	@Override
	public Collection<Class<?>> getRequiredClasses() {
		// A new empty list on every call.
		return new ArrayList<>();
	}

	/**
	 * The first item, or null when the answer has none (an unknown id).
	 */
	public TItem getFirstItem() {
		List<TItem> items = getItems();
		// Gives null both when items were never set and when the list is empty, so callers check
		// one case only.
		return items == null || items.isEmpty() ? null : items.get(0);
	}
}
