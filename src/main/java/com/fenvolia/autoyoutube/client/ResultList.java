/*
 * Base for one page of list results, holding the page's kind, etag, next-page token, paging info
 * and items. Subclasses name the classes whose Tasker variables the page exposes through
 * getRequiredClasses and, optionally, getExtraClasses. toTaskerVariables merges both sets into one
 * list.
 */
package com.fenvolia.autoyoutube.client;

import com.fenvolia.autoyoutube.client.model.PageInfo;
import com.fenvolia.autoyoutube.taskervars.TaskerVarsKt;
import com.fenvolia.common.tasker.TaskerVariableClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ResultList<TItem> {

	private String kind;
	private String etag;
	private String nextPageToken;
	/**
	 * Starts empty and nothing here adds to it, so the base getExtraClasses gives an empty
	 * collection.
	 */
	private final Collection<Class<?>> extraClasses = new ArrayList();
	private PageInfo pageInfo;
	private List<? extends TItem> items;

	public final List<TItem> getItems() {
		return (List<TItem>) items;
	}


	public ResultList(String kind, String etag, String nextPageToken, PageInfo pageInfo, List<? extends TItem> items) {
		this.kind = kind;
		this.etag = etag;
		this.nextPageToken = nextPageToken;
		this.pageInfo = pageInfo;
		this.items = items;
	}

	/**
	 * Each set bit in mask replaces the matching argument with its default. Bits 1, 2, 4 and 8
	 * give null, and bit 16 gives a new empty ArrayList, so with mask 31 getItems returns an empty
	 * list, not null.
	 */
	public ResultList(String kind, String etag, String nextPageToken, PageInfo pageInfo, List items, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : kind, (mask & 2) != 0 ? null : etag, (mask & 4) != 0 ? null : nextPageToken, (mask & 8) != 0 ? null : pageInfo, (mask & 16) != 0 ? new ArrayList() : items);
	}

	public abstract Collection<Class<?>> getRequiredClasses();

	public Collection<Class<?>> getExtraClasses() {
		return this.extraClasses;
	}

	public final ArrayList<TaskerVariableClass> toTaskerVariables() {
		// Required classes go in first with the flag true, then the extra classes are appended to
		// the same list with the flag false.
		return TaskerVarsKt.addTaskerVarsFromClasses(TaskerVarsKt.addTaskerVarsFromClasses(new ArrayList(), this.getRequiredClasses(), null, true), this.getExtraClasses(), null, false);
	}
}
