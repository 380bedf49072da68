/*
 * Wraps the app's default SharedPreferences in static helpers: typed getters and setters, JSON
 * storage of whole objects through the Gson from JsonHelper, and interval timing. Several methods
 * are aliases that delegate unchanged: putBoolean, put, restartInterval and hasIntervalPassed.
 * Every write uses apply(), which updates memory at once and saves to disk in the background.
 * ObjectCache builds on setValue and getValue with a key per class.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Reads and writes the app's default shared preferences. Keys given as string resource ids use
 * that string as the key.
 */
public class Prefs {
	/**
	 * Interval start times are stored under key + "_time". For example, "sync" uses "sync_time",
	 * which is separate from any value stored at "sync" itself.
	 */
	private static final String TIME_SUFFIX = "_time";

	/**
	 * Every helper here reaches this same preferences file.
	 */
	private static SharedPreferences get(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static String key(Context context, int keyResId) {
		return context.getString(keyResId);
	}

	public static boolean contains(Context context, String key) {
		return get(context).contains(key);
	}

	/** True when the key holds the boolean true. */
	public static boolean isSet(Context context, String key) {
		// A missing key gives false. A key that holds another type makes SharedPreferences throw
		// ClassCastException.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return get(context).getBoolean(key, defaultValue);
	}

	public static boolean getBoolean(Context context, int keyResId) {
		return getBoolean(context, key(context, keyResId), false);
	}

	public static boolean getBoolean(Context context, int keyResId, boolean defaultValue) {
		return getBoolean(context, key(context, keyResId), defaultValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).apply();
	}

	public static void setBoolean(Context context, int keyResId, boolean value) {
		setBoolean(context, key(context, keyResId), value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		setBoolean(context, key, value);
	}

	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return get(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).apply();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return get(context).getLong(key, defaultValue);
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return get(context).getFloat(key, defaultValue);
	}

	public static void setFloat(Context context, String key, float value) {
		get(context).edit().putFloat(key, value).apply();
	}

	public static void put(Context context, String key, boolean value) {
		setBoolean(context, key, value);
	}

	public static void put(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void put(Context context, String key, Set<String> value) {
		get(context).edit().putStringSet(key, value).apply();
	}

	/** Any object, stored as JSON; null removes the key. */
	public static void setValue(Context context, String key, Object value) {
		// Removing the key, rather than storing "null", keeps getValue's null result meaning
		// "nothing stored".
		if (value == null) {
			get(context).edit().remove(key).apply();
		} else {
			putString(context, key, JsonHelper.getInstance().toJson(value));
		}
	}

	/** An object stored by setValue; null when nothing is stored. */
	public static <T> T getValue(Context context, String key, Class<T> valueClass) {
		String json = getString(context, key);
		// Any string stored under the key is parsed as JSON, so the key should only be written
		// through setValue.
		return json == null ? null : JsonHelper.getInstance().fromJson(json, valueClass);
	}

	/** Stores the current time under the key, starting its interval. */
	public static void saveTime(Context context, String key) {
		get(context).edit().putLong(key + TIME_SUFFIX, System.currentTimeMillis()).apply();
	}

	public static void restartInterval(Context context, String key) {
		saveTime(context, key);
	}

	/**
	 * True when at least seconds have passed since saveTime/restartInterval for the key. A key
	 * never started counts as passed unless falseIfNeverStarted. restartIfPassed starts a new
	 * interval when it has passed.
	 */
	public static boolean isTimeElapsed(Context context, String key, long seconds, boolean restartIfPassed, boolean falseIfNeverStarted) {
		// -1 marks "never started", because the times stored here come from currentTimeMillis and
		// are positive.
		long start = get(context).getLong(key + TIME_SUFFIX, -1);
		// For example, with start 1000, now 61000 and seconds 60, 60000 >= 60000, so the interval
		// has passed; at now 60999 it has not.
		boolean passed = start < 0 ? !falseIfNeverStarted : System.currentTimeMillis() - start >= seconds * 1000;
		// A key that was never started but counts as passed is also started here when
		// restartIfPassed is true.
		if (passed && restartIfPassed) saveTime(context, key);
		return passed;
	}

	public static boolean hasIntervalPassed(Context context, String key, long seconds, boolean restartIfPassed, boolean falseIfNeverStarted) {
		return isTimeElapsed(context, key, seconds, restartIfPassed, falseIfNeverStarted);
	}

	/**
	 * One object kept in the preferences as JSON, under a key made of its class and
	 * getPrefKeySuffix().
	 */
	public abstract static class ObjectCache<T> {
		/**
		 * Tells apart several caches of one class; two caches with the same suffix share one
		 * entry.
		 */
		protected abstract String getPrefKeySuffix();

		protected abstract Class<T> getObjectClass();

		private String getPrefKey() {
			// For example, VideoInfo with suffix "_last" gives
			// "objectcachecom.fenvolia.autoyoutube.taskervars.VideoInfo_last".
			return "objectcache" + getObjectClass().getName() + getPrefKeySuffix();
		}

		public T get() {
			// Uses App.getInstance() as the Context, so callers need no context of their own;
			// returns null when nothing is stored.
			return getValue(App.getInstance(), getPrefKey(), getObjectClass());
		}

		public void set(T settable) {
			// Passing null removes the entry.
			setValue(App.getInstance(), getPrefKey(), settable);
		}
	}
}
