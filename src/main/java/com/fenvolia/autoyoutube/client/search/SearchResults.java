/*
 * One page of search results, whose variable map is built in four passes. The first adds this
 * object's own Tasker variables, then per-item variables come from each item's snippet, its video
 * id object and its largest thumbnail. Each per-item list is built in item order with one entry
 * per item, nulls included. Snippet, VideoItem and Thumbnail are the required classes, and
 * SearchResults itself is the extra class.
 */
package com.fenvolia.autoyoutube.client.search;

import com.fenvolia.autoyoutube.client.ResultList;
import com.fenvolia.autoyoutube.client.model.Snippet;
import com.fenvolia.autoyoutube.client.model.Thumbnail;
import com.fenvolia.autoyoutube.client.model.ThumbnailMap;
import com.fenvolia.autoyoutube.taskervars.TaskerVarsKt;
import com.fenvolia.common.tasker.TaskerVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SearchResults extends ResultList<SearchItem> {
	public SearchResults() {
		// Mask 31 nulls the header fields and sets items to a new empty list, so toVariableMap
		// works on a page with no items.
		super(null, null, null, null, null, 31, null);
	}

	@Override
	public Collection getRequiredClasses() {
		return buildRequiredClasses();
	}

	@Override
	public Collection getExtraClasses() {
		// Replaces the base's empty collection, so toTaskerVariables also covers the page-level
		// variables declared here.
		return buildExtraClasses();
	}

	public List<Class<? extends Object>> buildRequiredClasses() {
		return (List) CollectionsKt.listOf(new Class[]{Snippet.class, VideoItem.class, Thumbnail.class});
	}

	public List<Class<SearchResults>> buildExtraClasses() {
		return CollectionsKt.listOf(SearchResults.class);
	}

	@TaskerVariable(
		Name = "baseurl",
		Label = "Videos Base URL",
		HtmlLabel = "Video Base URL. Use this with the video IDs to open the video."
	)
	public final String getVideoUrlBase() {
		return "http://youtu.be/";
	}

	public final HashMap<String, String> toVariableMap() {
		List<SearchItem> items = this.getItems();
		HashMap<String, String> varMapWithVariables = TaskerVarsKt.addTaskerVars(new HashMap<String, String>(), this);

		// collectionSizeOrDefault gives the list's size here, so the buffer is sized to one slot
		// per item.
		Collection snippets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
		for (SearchItem item : items) {
			// A null snippet is added as it is, keeping this list the same length as items.
			snippets.add(item.getSnippet());
		}
		varMapWithVariables = TaskerVarsKt.addTaskerVarsForItems(varMapWithVariables, (List) snippets);

		Collection videoItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
		for (SearchItem item : items) {
			videoItems.add(item.getVideoItem());
		}
		varMapWithVariables = TaskerVarsKt.addTaskerVarsForItems(varMapWithVariables, (List) videoItems);

		Collection thumbnails = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
		for (SearchItem item : items) {
			Snippet snippet = item.getSnippet();
			ThumbnailMap thumbnailMap;
			Thumbnail largest;
			// A missing snippet, a missing thumbnail map or an empty map gives null for this
			// position rather than dropping it, so positions still line up with the other lists.
			if (snippet != null && (thumbnailMap = snippet.getThumbnails()) != null) {
				largest = thumbnailMap.getLargestThumbnail();
			} else {
				largest = null;
			}
			thumbnails.add(largest);
		}
		return TaskerVarsKt.addTaskerVarsForItems(varMapWithVariables, (List) thumbnails);
	}
}
