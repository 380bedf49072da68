/*
 * Paging totals from an API list response, which Gson maps from the JSON keys totalResults and
 * resultsPerPage. Both are boxed so an absent key stays null.
 */
package com.fenvolia.autoyoutube.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PageInfo {
	@Expose
	@SerializedName("totalResults")
	private Integer totalResults;
	@Expose
	@SerializedName("resultsPerPage")
	private Integer resultsPerPage;


	public PageInfo(Integer totalResults, Integer resultsPerPage) {
		this.totalResults = totalResults;
		this.resultsPerPage = resultsPerPage;
	}

	/**
	 * Bit 1 of mask nulls totalResults and bit 2 nulls resultsPerPage; the no-argument constructor
	 * passes 3 to null both.
	 */
	public PageInfo(Integer totalResults, Integer resultsPerPage, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : totalResults, (mask & 2) != 0 ? null : resultsPerPage);
	}

	public PageInfo() {
		this(null, null, 3, null);
	}

}
