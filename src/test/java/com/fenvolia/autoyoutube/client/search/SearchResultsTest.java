/*
 * Parses a fixed search answer with the shared Gson from JsonHelper and checks the Tasker variable
 * map that SearchResults.toVariableMap builds from it.
 */
package com.fenvolia.autoyoutube.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvolia.common.JsonHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search action's variables: a search answer read by the client's Gson becomes %aybaseurl and, per result, title,
 * video id (under the key "id") and the largest thumbnail's URL, each list index-aligned with the results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
	/**
	 * Three results. The first has three sized thumbnails out of size order, so the largest must
	 * be found by size and not by key position. The second has no thumbnails. The third has one
	 * thumbnail without width and height and one with them.
	 */
	private static final String ANSWER = "{\"items\":["
			+ "{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"v1\"},\"snippet\":{\"title\":\"One\",\"thumbnails\":{"
			+ "\"default\":{\"url\":\"u1small\",\"width\":120,\"height\":90},"
			+ "\"high\":{\"url\":\"u1large\",\"width\":480,\"height\":360},"
			+ "\"medium\":{\"url\":\"u1medium\",\"width\":320,\"height\":180}}}},"
			+ "{\"id\":{\"videoId\":\"v2\"},\"snippet\":{\"title\":\"Two\"}},"
			+ "{\"id\":{\"videoId\":\"v3\"},\"snippet\":{\"title\":\"Three\",\"thumbnails\":{"
			+ "\"nosize\":{\"url\":\"u3nosize\"},"
			+ "\"default\":{\"url\":\"u3small\",\"width\":120,\"height\":90}}}}]}";

	@Test
	public void variablesComeOnePerResultWithTheLargestThumbnail() {
		SearchResults results = JsonHelper.getInstance().fromJson(ANSWER, SearchResults.class);

		HashMap<String, String> vars = results.toVariableMap();

		// The base URL is a single variable and is not numbered per result.
		assertEquals("http://youtu.be/", vars.get("aybaseurl"));
		assertEquals("v1", vars.get("ayvideoid1"));
		assertEquals("Two", vars.get("aytitle2"));
		assertEquals("v3", vars.get("ayvideoid3"));
		// high at 480x360 wins over medium at 320x180 and default at 120x90.
		assertEquals("u1large", vars.get("aythumbnailurl1"));
		// The second result has no thumbnails: the third's stays at index 3; a size missing counts as 0.
		assertFalse(vars.containsKey("aythumbnailurl2"));
		// The unsized entry loses to default at 120x90.
		assertEquals("u3small", vars.get("aythumbnailurl3"));
	}
}
