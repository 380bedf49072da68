/*
 * Any string containing "://" anywhere counts as a URL here, a looser test than FileUtil.isUrl.
 * Everything else becomes the intent's action name.
 */
package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;

public class IntentFactory {
	/** A URL ("scheme://...") opens as a view; anything else is used as the intent's action. */
	public static Intent create(String action) {
		if (action != null && action.contains("://")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(action));
		}
		return new Intent(action);
	}
}
