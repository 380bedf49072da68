/*
 * Creates one default Gson lazily and hands that same instance to every caller.
 */
package com.fenvolia.common;

import com.google.gson.Gson;

/**
 * The one Gson the app uses for its own JSON.
 */
public class JsonHelper {
	private static Gson gson;

	public static synchronized Gson getInstance() {
		// Synchronized, so concurrent first calls still create only one Gson.
		if (gson == null) gson = new Gson();
		return gson;
	}
}
