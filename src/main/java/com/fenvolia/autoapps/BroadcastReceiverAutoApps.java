/*
 * Answers a yes/no licence question through a content provider under LICENSE_AUTHORITY, with the
 * caller's package name as the last URI path segment.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks AutoApps whether it holds a licence for this app.
 */
public class BroadcastReceiverAutoApps {
	public static final String LICENSE_AUTHORITY = AutoAppsSender.PACKAGE_NAME + ".license";

	/**
	 * Asks AutoApps' licence provider about this package. Only a provider that belongs to the
	 * AutoApps package is asked; without one (AutoApps not installed) the answer is no.
	 */
	public static boolean isLicensedByAutoApps(Context context) {
		// With flags 0 this finds the provider registered for the authority; its owning package is
		// checked before anything is queried.
		ProviderInfo provider = context.getPackageManager().resolveContentProvider(LICENSE_AUTHORITY, 0);
		if (provider == null || !AutoAppsSender.PACKAGE_NAME.equals(provider.packageName))
			return false;
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + LICENSE_AUTHORITY + "/" + context.getPackageName()), null, null, null, null);
		if (cursor == null)
			return false;
		try {
			// Yes only when a first row exists and its first column is 1; an empty cursor or any
			// other value means no, and the cursor is closed either way.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}
}
