/*
 * Static helpers that read and write Tasker's extras on intents and bundles; the only shared state
 * is Event's Random. Setting serves actions: it marks bundle keys for variable replacement and,
 * after a pending result, broadcasts the completion intent with a result code. Event serves the
 * request-query round trip: pass-through data and a random message id go into one bundle inside
 * the request intent, and the same bundle is read back from the query intent. Key lists are merged
 * into one space-separated string, so repeated calls add keys rather than replace them.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.Random;

/**
 * Tasker's plug-in protocol: the extras and keys Tasker reads and writes beside the Locale ones.
 */
public class TaskerPlugin {
	private static final String TAG = "TaskerPlugin";
	private static final String BASE_KEY = "net.dinglisch.android.tasker";
	private static final String EXTRAS_PREFIX = BASE_KEY + ".extras.";
	/**
	 * The bundle of variable values that signalFinish attaches to the completion intent.
	 */
	public static final String EXTRA_VARIABLES_BUNDLE = EXTRAS_PREFIX + "VARIABLES";
	private static final String BUNDLE_KEY_ENCODING_JSON_KEYS = BASE_KEY + ".JSON_ENCODED_KEYS";

	public enum Encoding {
		JSON
	}

	/**
	 * Marks the bundle's keys whose string values are JSON, so Tasker escapes the variables it puts in them.
	 */
	public static void setKeyEncoding(Bundle bundle, String[] keys, Encoding encoding) {
		// JSON is the only encoding, so any other value, including null, leaves the bundle
		// untouched.
		if (Encoding.JSON.equals(encoding))
			addStringArrayToBundleAsString(keys, bundle, BUNDLE_KEY_ENCODING_JSON_KEYS);
	}

	/**
	 * Tasker keeps such lists as one space-separated string; new keys are added to what is there.
	 */
	private static void addStringArrayToBundleAsString(String[] keys, Bundle bundle, String key) {
		StringBuilder builder = new StringBuilder();
		String existing = bundle.getString(key);
		if (existing != null)
			builder.append(existing);
		for (String toAdd : keys) {
			// A space is added only between items: with "a b" already stored and keys {"c","d"}
			// the result is "a b c d", and with nothing stored and {"c"} it is just "c".
			if (builder.length() > 0)
				builder.append(' ');
			builder.append(toAdd);
		}
		bundle.putString(key, builder.toString());
	}

	public static class Setting {
		public static final String EXTRA_PLUGIN_COMPLETION_INTENT = EXTRAS_PREFIX + "COMPLETION_INTENT";
		public static final String EXTRA_RESULT_CODE = EXTRAS_PREFIX + "RESULT_CODE";
		private static final String BUNDLE_KEY_VARIABLE_REPLACE_STRINGS = EXTRAS_PREFIX + "VARIABLE_REPLACE_KEYS";

		/**
		 * The bundle's keys whose string values Tasker replaces variables in before it fires the setting.
		 */
		public static void setVariableReplaceKeys(Bundle bundle, String[] keys) {
			addStringArrayToBundleAsString(keys, bundle, BUNDLE_KEY_VARIABLE_REPLACE_STRINGS);
		}

		/**
		 * The completion intent (as a URI) that Tasker put in a fire intent when it waits for the result;
		 * null if none.
		 */
		public static String getExtraCompletionIntent(Intent fireIntent) {
			return fireIntent == null ? null : fireIntent.getStringExtra(EXTRA_PLUGIN_COMPLETION_INTENT);
		}

		/**
		 * Ends a setting that answered "pending" (3): sends Tasker's completion intent back with the
		 * result code and the variables. False when the fire intent has no usable completion intent.
		 */
		public static boolean signalFinish(Context context, Intent originalFireIntent, int resultCode, Bundle vars) {
			String completionIntentString = getExtraCompletionIntent(originalFireIntent);
			if (completionIntentString == null) {
				Log.w(TAG, "signalFinish: no completion intent");
				return false;
			}
			try {
				// Parses the string in the intent: URI form; a malformed string ends in the catch,
				// so nothing is broadcast.
				Intent completionIntent = Intent.parseUri(completionIntentString, Intent.URI_INTENT_SCHEME);
				completionIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
				// Without vars, the completion intent carries only the result code.
				if (vars != null)
					completionIntent.putExtra(EXTRA_VARIABLES_BUNDLE, vars);
				context.sendBroadcast(completionIntent);
				return true;
			} catch (URISyntaxException e) {
				Log.w(TAG, "signalFinish: bad completion intent " + completionIntentString, e);
				return false;
			}
		}
	}

	public static class Event {
		public static final String PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY = BASE_KEY + ".MESSAGE_ID";
		private static final String EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA = EXTRAS_PREFIX + "PASS_THROUGH_DATA";
		private static final Random random = new Random();

		/**
		 * Data put in a request-query intent, which Tasker hands back in the query it sends.
		 */
		public static void addPassThroughData(Intent requestQueryIntent, Bundle data) {
			// Bundle.putAll overwrites any existing keys of the same name with the values from
			// data.
			retrieveOrCreatePassThroughBundle(requestQueryIntent).putAll(data);
		}

		public static Bundle retrievePassThroughData(Intent queryConditionIntent) {
			return queryConditionIntent == null ? null : queryConditionIntent.getBundleExtra(EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA);
		}

		/**
		 * Adds a new positive id to the pass-through data and returns it.
		 */
		public static int addPassThroughMessageID(Intent requestQueryIntent) {
			// nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so the id runs from 1 to MAX_VALUE
			// - 1. It is always positive and never equals -1, the value
			// retrievePassThroughMessageID returns for an absent id.
			int id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
			retrieveOrCreatePassThroughBundle(requestQueryIntent).putInt(PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY, id);
			return id;
		}

		/**
		 * -1 when the query carries no message id, that is when the plug-in did not request it.
		 */
		public static int retrievePassThroughMessageID(Intent queryConditionIntent) {
			Bundle passThroughData = retrievePassThroughData(queryConditionIntent);
			return passThroughData == null ? -1 : passThroughData.getInt(PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY, -1);
		}

		private static Bundle retrieveOrCreatePassThroughBundle(Intent requestQueryIntent) {
			// The bundle is created and attached on first use, so later additions, including the
			// message id, land in the same bundle inside the intent.
			Bundle passThroughBundle = requestQueryIntent.getBundleExtra(EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA);
			if (passThroughBundle == null) {
				passThroughBundle = new Bundle();
				requestQueryIntent.putExtra(EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA, passThroughBundle);
			}
			return passThroughBundle;
		}
	}
}
