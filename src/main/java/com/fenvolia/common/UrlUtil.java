/*
 * Takes the last path segment of a URL string, passing null through.
 */
package com.fenvolia.common;

import android.net.Uri;

public class UrlUtil {
	/** The last path segment of the URL ("b.png" for "http://a/b.png?x=1"); null when there is none. */
	public static String getFileName(String url) {
		return url == null ? null : Uri.parse(url).getLastPathSegment();
	}
}
