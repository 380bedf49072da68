package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open the store.
 */
public class PlayStoreIntents {
	/**
	 * Opens the store page of packageName.
	 */
	public static Intent getAppIntent(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}
}
