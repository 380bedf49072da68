/*
 * Holds fixed client identifiers and a lazily built table of trial lengths in days, keyed by
 * package name. UtilTrial reads that table through getAppTrialDays with the running app's package.
 */
package com.fenvolia.trial;

import java.util.HashMap;

public class ConstantsCommonTrial {
	public static final String WEB_CLIENT_ID = "<WEB_CLIENT_ID>";
	/**
	 * The audience reuses the web client id rather than holding its own value.
	 */
	public static final String ANDROID_AUDIENCE = WEB_CLIENT_ID;
	public static final String ANDROID_CLIENT_ID = "<ANDROID_CLIENT_ID>";
	public static final String ANDROID_CLIENT_ID_DEBUG = "<ANDROID_CLIENT_ID_DEBUG>";

	public static final String ANDROID_CLIENT_ID_AUTONOTIFICATION = "<ANDROID_CLIENT_ID_AUTONOTIFICATION>";
	public static final String ANDROID_CLIENT_ID_DEBUG_AUTONOTIFICATION = "<ANDROID_CLIENT_ID_DEBUG_AUTONOTIFICATION>";

	public static final String ANDROID_CLIENT_ID_AUTOWEAR = "<ANDROID_CLIENT_ID_AUTOWEAR>";
	public static final String ANDROID_CLIENT_ID_DEBUG_AUTOWEAR = "<ANDROID_CLIENT_ID_DEBUG_AUTOWEAR>";


	public static final String ANDROID_CLIENT_ID_AUTOINPUT = "<ANDROID_CLIENT_ID_AUTOINPUT>";
	public static final String ANDROID_CLIENT_ID_DEBUG_AUTOINPUT = "<ANDROID_CLIENT_ID_DEBUG_AUTOINPUT>";

	public static final String ANDROID_CLIENT_ID_AUTOSHARE = "<ANDROID_CLIENT_ID_AUTOSHARE>";
	public static final String ANDROID_CLIENT_ID_DEBUG_AUTOSHARE = "<ANDROID_CLIENT_ID_DEBUG_AUTOSHARE>";

	public static final String MY_EMAIL = "developer@mail.example";
	public static final String EXAMPLE_ACCOUNT = MY_EMAIL;

	/**
	 * Built on first use by getAppTrials and returned as the same instance afterwards, so a
	 * caller's changes to it are seen by every later lookup.
	 */
	private static HashMap<String, Integer> appTrials;

	public static HashMap<String, Integer> getAppTrials() {
		if (appTrials == null) {
			appTrials = new HashMap<>();
			appTrials.put("com.fenvolia.autotools", 30);
			appTrials.put("com.fenvolia.autoweb", 30);
			appTrials.put("com.fenvolia.autovoice", 7);
			appTrials.put("com.fenvolia.autoshare", 7);
			appTrials.put("com.fenvolia.autonotification", 7);
			appTrials.put("com.fenvolia.autoinput", 7);
			appTrials.put("com.fenvolia.autowear", 7);
		}
		return appTrials;
	}

	/**
	 * Returns null, not 0, for a package missing from the table, so callers unboxing the result
	 * must check for null first; for example "com.fenvolia.autovoice" gives 7.
	 */
	public static Integer getAppTrialDays(String packageName) {
		return getAppTrials().get(packageName);
	}
}
