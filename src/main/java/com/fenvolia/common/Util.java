/*
 * Static helpers used throughout the library. They cover null-tolerant string and list handling,
 * lenient parsing, filter matching that also fills match variables, toasts and logging, starting
 * activities, permission checks, preference-guarded runs, and Tasker intents. Components hand
 * results to each other in two ways: through a per-key blocking queue shared process-wide in
 * results, or as JSON stored in an intent extra. createIntent and returnResult write that extra,
 * and readFromIntent reads it back with the same JsonHelper.
 */
package com.fenvolia.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.tasker.MessageAndCommand;
import com.fenvolia.log.ActivityLogTabs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole library.
 */
public class Util {
	private static final String TAG = "Util";
	/** Separator of multiple values inside one stored string. */
	private static final String MULTIPLE_VALUES_SEPARATOR = ",";
	/**
	 * Extra key used both by createIntent and readFromIntent, so the two must stay in step.
	 */
	private static final String EXTRA_RESULT_JSON = "com.fenvolia.common.EXTRA_RESULT_JSON";
	private static final int PERMISSIONS_REQUEST_CODE = 4523;
	/**
	 * One queue per key, created on first use by either the sender or the waiter; entries stay in
	 * the map once created.
	 */
	private static final HashMap<String, LinkedBlockingQueue<String>> results = new HashMap<>();

	// ---- strings and collections

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(Collection<?> value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(CharSequence value) {
		return !isEmpty(value);
	}

	public static boolean isNotEmpty(Collection<?> value) {
		return !isEmpty(value);
	}

	/** Non-null objects count as not empty; strings and collections must also hold something. */
	public static boolean isNotEmpty(Object value) {
		if (value instanceof CharSequence) return isNotEmpty((CharSequence) value);
		if (value instanceof Collection) return isNotEmpty((Collection<?>) value);
		return value != null;
	}

	public static boolean isNullOrEmpty(String value) {
		return isEmpty(value);
	}

	public static boolean notNull(Object value) {
		return value != null;
	}

	/** The first argument that is not null, or null. */
	public static Object coalesce(Object... values) {
		for (Object value : values) {
			if (value != null) return value;
		}
		return null;
	}

	public static String join(Collection<?> values, String separator) {
		// Elements are rendered with their toString(), so null elements appear as "null".
		return values == null ? null : TextUtils.join(separator, values);
	}

	public static String join(Object[] values, String separator) {
		return values == null ? null : TextUtils.join(separator, values);
	}

	/**
	 * Any exception from the toString mapper propagates to the caller; joinArray and
	 * getCsvFromArrayList catch it instead.
	 */
	public static <T> String join(Collection<T> values, String separator, ResultRegistry<T, String> toString) throws Exception {
		if (values == null) return null;
		ArrayList<String> strings = new ArrayList<>();
		for (T value : values) {
			strings.add(toString.call(value));
		}
		return TextUtils.join(separator, strings);
	}

	public static <T> String joinArray(T[] values, String separator, ResultRegistry<T, String> toString) {
		if (values == null) return null;
		try {
			return join(Arrays.asList(values), separator, toString);
		} catch (Exception e) {
			handleException(App.getInstance(), e);
			return null;
		}
	}

	public static String[] split(String value, String separator) {
		if (value == null) return null;
		// Quoting makes the separator literal, so "a.b" split on "." gives ["a","b"] rather than a
		// regex match on every character.
		return value.split(Pattern.quote(separator));
	}

	public static ArrayList<String> splitToList(String value) {
		return splitToList(value, ",");
	}

	/** Null or empty text gives an empty list. Items are trimmed. */
	public static ArrayList<String> splitToList(String value, String separator) {
		ArrayList<String> list = new ArrayList<>();
		if (isEmpty(value)) return list;
		// Default split drops trailing empty items but keeps leading ones: "a, b,," gives
		// ["a","b"], while ",a" gives ["","a"].
		for (String item : value.split(Pattern.quote(separator))) {
			list.add(item.trim());
		}
		return list;
	}

	public static ArrayList<String> splitMultipleValues(String value) {
		return getArrayListFromCsv(value, MULTIPLE_VALUES_SEPARATOR, true);
	}

	public static String joinMultipleValues(Collection<String> values) {
		return join(values, MULTIPLE_VALUES_SEPARATOR);
	}

	/** Null text gives an empty list. Empty entries are dropped unless keepEmptyEntries is set. */
	public static ArrayList<String> getArrayListFromCsv(String value, String separator, boolean keepEmptyEntries) {
		ArrayList<String> list = new ArrayList<>();
		if (value == null) return list;
		// The limit of -1 keeps trailing empties, so "a,,b," gives ["a","","b",""] when keeping
		// empties and ["a","b"] otherwise.
		for (String item : value.split(Pattern.quote(separator), -1)) {
			if (keepEmptyEntries || !item.isEmpty()) list.add(item);
		}
		return list;
	}

	public static ArrayList<String> getArrayListFromString(String value) {
		return getArrayListFromCsv(value, ",", false);
	}

	public static <T> String getCsvFromArrayList(Collection<T> values, String separator, ResultRegistry<T, String> toString) {
		try {
			String csv = join(values, separator, toString);
			// A null collection gives "" here, not null as join does.
			return csv == null ? "" : csv;
		} catch (Exception e) {
			handleException(App.getInstance(), e);
			return "";
		}
	}

	/** Keeps letters, digits and underscores, lower case, so Tasker accepts it as a local variable name. */
	public static String getVariableCompatibleName(String name) {
		if (name == null) return null;
		// For example "My Var-1" becomes "myvar1".
		return name.replaceAll("[^A-Za-z0-9_]", "").toLowerCase();
	}

	public static MessageAndCommand getMessageAndCommand(String text) {
		return text == null ? null : new MessageAndCommand(text);
	}

	public static String encodeBytes(byte[] bytes) {
		// NO_WRAP leaves out line breaks, so decodeBytes must use the same flag to read the text
		// back.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decodeBytes(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static String readString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// All bytes are collected before decoding, so a multi-byte UTF-8 character split across
		// two 4096-byte reads still decodes correctly.
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
		inputStream.close();
		return output.toString("UTF-8");
	}

	// ---- parsing

	/** 0 when the text is no number. */
	public static int parseInt(String value) {
		return parseInt(value, 0);
	}

	public static int parseInt(String value, int defaultValue) {
		// The cast selects the boxed overload, whose null result marks a failed parse.
		Integer parsed = parseInt(value, (Integer) null);
		return parsed == null ? defaultValue : parsed;
	}

	public static Integer parseInt(String value, Integer defaultValue) {
		try {
			// Trimming accepts " 42 "; null input, non-numbers and overflow such as "99999999999"
			// all land in the catch and give the default.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static Long parseLong(String value, Long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Colours as Color.parseColor reads them ("#RRGGBB", "#AARRGGBB", "red"); a missing "#" is added. Unparsable gives null. */
	public static Integer parseColor(String value) {
		if (isEmpty(value)) return null;
		String color = value.trim();
		try {
			// Named colours and values that already start with "#" succeed here; for example
			// "FF0000" fails and is retried as "#FF0000".
			return Color.parseColor(color);
		} catch (Exception e) {
			try {
				return Color.parseColor("#" + color);
			} catch (Exception e2) {
				return null;
			}
		}
	}

	public static int parseColor(String value, int defaultValue) {
		Integer color = parseColor(value);
		return color == null ? defaultValue : color;
	}

	/** Matches the constant's name, ignoring case; null when nothing matches. */
	public static <E extends Enum<E>> E parseEnum(String value, Class<E> enumClass) {
		if (value == null) return null;
		for (E constant : enumClass.getEnumConstants()) {
			// Linear scan over the constants; " Red " matches a constant named RED.
			if (constant.name().equalsIgnoreCase(value.trim())) return constant;
		}
		return null;
	}

	public static String getApiLevelName(Integer apiLevel) {
		if (apiLevel == null) return null;
		switch (apiLevel) {
			case 21: return "Android 5.0 (Lollipop)";
			case 22: return "Android 5.1 (Lollipop)";
			case 23: return "Android 6.0 (Marshmallow)";
			case 24: return "Android 7.0 (Nougat)";
			case 25: return "Android 7.1 (Nougat)";
			case 26: return "Android 8.0 (Oreo)";
			case 27: return "Android 8.1 (Oreo)";
			case 28: return "Android 9 (Pie)";
			// Levels outside 21 to 28 get a generic label, e.g. 30 gives "Android API 30".
			default: return "Android API " + apiLevel;
		}
	}

	// ---- annotations

	public static <T extends Annotation> T getAnnotation(Class<?> clazz, Class<T> annotationClass) {
		return clazz == null ? null : clazz.getAnnotation(annotationClass);
	}

	public static <T extends Annotation> T findAnnotation(Class<?> clazz, Class<T> annotationClass) {
		return getAnnotation(clazz, annotationClass);
	}

	public static <T extends Annotation> T findAnnotation(Annotation[] annotations, Class<T> annotationClass) {
		if (annotations == null) return null;
		for (Annotation annotation : annotations) {
			// Returns the first annotation of the requested type in array order.
			if (annotationClass.isInstance(annotation)) return annotationClass.cast(annotation);
		}
		return null;
	}

	// ---- filters (commands)

	/**
	 * True when message matches filter. A null message or one equal to invalidMessage (the mark of
	 * a consumed message) never matches; an empty filter matches any other. Without exact the
	 * filter only has to be found in the message; with regex it is a regular expression.
	 */
	public static boolean matchesFilter(Context context, String message, String filter, String invalidMessage, Boolean exact, Boolean caseInsensitive, Boolean regex) {
		return getFilterMatcher(message, filter, invalidMessage, exact, caseInsensitive, regex) != null;
	}

	/**
	 * Adds the local variables of a filter match (names without "%", as a plug-in's local
	 * variables): the regex groups as "filter1", "filter2", ..., and a regex's named groups
	 * "(?&lt;name&gt;...)" also under their names.
	 */
	public static void fillFilterMatchVars(Context context, String message, String filter, String invalidMessage, Boolean exact, Boolean caseInsensitive, Boolean regex, HashMap<String, String> vars) {
		Matcher matcher = getFilterMatcher(message, filter, invalidMessage, exact, caseInsensitive, regex);
		if (matcher == null) return;
		// Numbered groups include the named ones, so a named group appears both as filterN and
		// under its name. For example, regex "(?<cmd>\w+) (\d+)" on "go 5" gives filter1="go",
		// filter2="5" and cmd="go". A group that took no part in the match is stored as null.
		for (int i = 1; i <= matcher.groupCount(); i++) {
			vars.put("filter" + i, matcher.group(i));
		}
		for (String name : getRegexGroupNames(regex, filter)) {
			vars.put(name, matcher.group(name));
		}
	}

	/**
	 * The names of a regex filter's named groups, e.g. "(?&lt;name&gt;.*)" gives "name"; none when
	 * the filter is not a regex.
	 */
	public static ArrayList<String> getRegexGroupNames(Boolean regex, String filter) {
		ArrayList<String> names = new ArrayList<>();
		if (!Boolean.TRUE.equals(regex) || filter == null) return names;
		// The name must start with a letter, so lookbehinds "(?<=" and "(?<!" are not taken as
		// named groups.
		Matcher matcher = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>").matcher(filter);
		while (matcher.find()) {
			names.add(matcher.group(1));
		}
		return names;
	}

	/**
	 * A valid message (not null, not invalidMessage) against the comma-separated patterns: allMatch
	 * needs the whole message to match a pattern, otherwise it is enough to find it in the message;
	 * anyMatch is satisfied by one pattern, otherwise every pattern must match. No pattern: satisfied.
	 */
	public static boolean isMessageSatisfied(Context context, String message, String pattern, String invalidMessage, boolean allMatch, boolean anyMatch, boolean ignoreCase) {
		if (message == null || message.equals(invalidMessage)) return false;
		if (isEmpty(pattern)) return true;
		// With anyMatch the loop returns true at the first pattern that matches; without it, it
		// returns false at the first pattern that does not. If the loop ends, the other outcome
		// holds. For example, with patterns "hi,bye" and message "hi there", anyMatch gives true
		// and otherwise the result is false. split drops trailing empty items, and an empty middle
		// item such as in "a,,b" matches everything.
		for (String onePattern : pattern.split(",")) {
			if (matchesFilter(context, message, onePattern, ",", allMatch, ignoreCase, false) == anyMatch) return anyMatch;
		}
		return !anyMatch;
	}

	private static Matcher getFilterMatcher(String message, String filter, String invalidMessage, Boolean exact, Boolean caseInsensitive, Boolean regex) {
		// A null return is the single signal for "no match" to both matchesFilter and
		// fillFilterMatchVars.
		if (message == null || message.equals(invalidMessage)) return null;
		if (isEmpty(filter)) return matchAll(message);
		// DOTALL lets "." span line breaks in multi-line messages; UNICODE_CASE extends case
		// folding beyond ASCII.
		int flags = Pattern.DOTALL | (Boolean.TRUE.equals(caseInsensitive) ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		// Without regex the filter is quoted, so filter "a.b" does not match "axb".
		String pattern = Boolean.TRUE.equals(regex) ? filter : Pattern.quote(filter);
		Matcher matcher = Pattern.compile(pattern, flags).matcher(message);
		return (Boolean.TRUE.equals(exact) ? matcher.matches() : matcher.find()) ? matcher : null;
	}

	private static Matcher matchAll(String message) {
		// Matching ".*" leaves the matcher in a matched state with no groups, so callers can treat
		// an empty filter like any other match without group() throwing.
		Matcher matcher = Pattern.compile(".*", Pattern.DOTALL).matcher(message);
		matcher.matches();
		return matcher;
	}

	// ---- errors and messages

	public static void setExceptionHandler(final ResultCallback<Throwable> handler) {
		// The previous default handler is kept and called after handler, so the platform's own
		// crash handling still happens; calling this twice chains both handlers.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				handler.run(ex);
				if (previous != null) previous.uncaughtException(thread, ex);
			}
		});
	}

	/** Logs the exception to logcat and to the app's log. */
	public static void handleException(Context context, Throwable e) {
		Log.e(TAG, "Error", e);
		// A null context still logs to logcat but skips the app's log.
		if (context != null) ActivityLogTabs.addLog(context, "Error: " + e.toString());
	}

	public static void handleError(Context context, Throwable e) {
		handleException(context, e);
	}

	public static void logException(Context context, Throwable e) {
		handleException(context, e);
	}

	public static void reportException(Context context, Throwable e) {
		handleException(context, e);
	}

	public static void showException(Context context, Throwable e) {
		handleException(context, e);
		showMessage(context, e.toString());
	}

	public static void showMessage(Context context, String message) {
		showToast(context, message);
	}

	public static void showMessage(Context context, String message, int icon) {
		showToast(context, message);
	}

	/** Shows a long toast; safe from any thread. */
	public static void showToast(final Context context, final String message) {
		// Always posted to the main Looper, even from the main thread, since a Toast needs a
		// Looper thread; the toast therefore appears after the current message finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// ---- dialogs

	public static void dismiss(DialogInterface dialog) {
		try {
			// Dialogs that are not showing are skipped; any other DialogInterface is always
			// dismissed.
			if (dialog != null && !(dialog instanceof Dialog && !((Dialog) dialog).isShowing())) dialog.dismiss();
		} catch (Exception e) {
			// the window may already be gone
		}
	}

	public static void dismissDialog(Dialog dialog) {
		dismiss(dialog);
	}

	/** Closes a preference's open dialog, so that it shows the preference's new value when opened again. */
	public static void updateDialog(Dialog dialog) {
		dismiss(dialog);
	}

	// ---- app and activities

	public static String getAppName() {
		App app = App.getInstance();
		// Depends on App.getInstance() being set, as do joinArray, getCsvFromArrayList and
		// getCopyToClipboardIntent.
		return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
	}

	/**
	 * The installed apps, sorted by name. Without includeSystemApps only apps the user installed
	 * (or updated); without includeNotLaunchable only apps with a launcher screen.
	 */
	public static InstalledApps getInstalledApps(Context context, boolean includeSystemApps, boolean includeNotLaunchable) {
		PackageManager packageManager = context.getPackageManager();
		InstalledApps apps = new InstalledApps();
		for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
			// An updated system app counts as user-installed, because only system apps without
			// FLAG_UPDATED_SYSTEM_APP are treated as system.
			boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
			if (isSystem && !includeSystemApps) continue;
			// A null launch intent means the package has no launcher activity.
			if (!includeNotLaunchable && packageManager.getLaunchIntentForPackage(info.packageName) == null) continue;
			apps.add(new InstalledApp(info.packageName, info.loadLabel(packageManager).toString()));
		}
		Collections.sort(apps, new Comparator<InstalledApp>() {
			@Override
			public int compare(InstalledApp first, InstalledApp second) {
				return first.getAppName().compareToIgnoreCase(second.getAppName());
			}
		});
		return apps;
	}

	public static int dpToPx(Context context, int dp) {
		// The result is truncated toward zero: 10dp at density 1.5 gives 15px, and 1dp at density
		// 0.75 gives 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void setupActivity(Activity activity) {
		activity.setTitle(getAppName());
	}

	/** An intent carrying caller as JSON, read back with readFromIntent. */
	public static <T> Intent createIntent(T caller) {
		return new Intent().putExtra(EXTRA_RESULT_JSON, JsonHelper.getInstance().toJson(caller));
	}

	public static class StartActivityOptions {
	}

	/** Starts the activity, adding FLAG_ACTIVITY_NEW_TASK when context is no activity. False when nothing can handle it. */
	public static boolean startActivity(Context context, boolean forResult, Intent intent, StartActivityOptions options) {
		// Starting an activity from a non-Activity context requires a new task, or the platform
		// throws.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// forResult is honoured only for an Activity context and uses request code 0;
			// otherwise the activity is started without a result.
			if (forResult && context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 0);
			} else {
				context.startActivity(intent);
			}
			return true;
		} catch (Exception e) {
			handleException(context, e);
			return false;
		}
	}

	public static void openUrl(Context context, String url) {
		startActivity(context, false, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new StartActivityOptions());
	}

	public static void openTasker(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("net.dinglisch.android.taskerm");
		if (intent == null) {
			showToast(context, "Tasker is not installed");
			return;
		}
		startActivity(context, false, intent, new StartActivityOptions());
	}

	/**
	 * An intent for an activity that copies text to the clipboard (ActivityCopyToClipboard, see
	 * below). title is the clip's label.
	 */
	public static Intent getCopyToClipboardIntent(String title, String text, String toastText, boolean closeNotification) {
		// The application context is no activity, hence the NEW_TASK flag below.
		Intent intent = new Intent(App.getInstance(), ActivityCopyToClipboard.class);
		intent.putExtra(ActivityCopyToClipboard.EXTRA_TITLE, title);
		intent.putExtra(ActivityCopyToClipboard.EXTRA_TEXT, text);
		intent.putExtra(ActivityCopyToClipboard.EXTRA_TOAST, toastText);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Copies its extras' text to the clipboard and closes at once. */
	public static class ActivityCopyToClipboard extends Activity {
		static final String EXTRA_TITLE = "title";
		static final String EXTRA_TEXT = "text";
		static final String EXTRA_TOAST = "toast";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT)));
			String toast = intent.getStringExtra(EXTRA_TOAST);
			// The application context is used because this activity finishes right away while the
			// toast is posted for later.
			showToast(getApplicationContext(), toast != null ? toast : "Copied to clipboard");
			finish();
		}
	}

	public static void cancelNotification(Context context, String tag) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(com.fenvolia.common8.NotificationInfo.getIdInt(tag));
	}

	// ---- preferences driven

	/** Runs the runnable only while the control preference is not set, then sets it. */
	public static void runWithControlPref(Context context, String controlPref, Runnable runnable) {
		// The preference is set before the runnable runs, so a runnable that throws will still not
		// run again.
		if (Prefs.getBoolean(context, controlPref, false)) return;
		Prefs.setBoolean(context, controlPref, true);
		runnable.run();
	}

	/** Runs the runnable the first time this key is seen, never again. */
	public static void runOnce(Context context, String key, Runnable runnable) {
		runWithControlPref(context, "runonce" + key, runnable);
	}

	public static void runDelayed(int seconds, Runnable runnable) {
		// Multiplying by 1000L makes the product a long: 3,000,000 seconds is 3,000,000,000 ms,
		// which would overflow an int.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, seconds * 1000L);
	}

	/**
	 * inMainThread false runs the runnable on a new thread after the delay.
	 */
	public static void runDelayed(final int seconds, final Runnable runnable, boolean inMainThread) {
		if (inMainThread) {
			runDelayed(seconds, runnable);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Interrupting this thread during the wait cancels the run.
					Thread.sleep(seconds * 1000L);
				} catch (InterruptedException e) {
					return;
				}
				runnable.run();
			}
		}.start();
	}

	public static void setLastPluginMessage(Context context, String message, Class<?> intentActivity) {
		// The key combines the prefix with the activity class name, or just the prefix when no
		// class is given.
		Prefs.putString(context, "lastpluginmessage" + (intentActivity != null ? intentActivity.getName() : ""), message);
	}

	/** A lite build can be forced from the settings to try the lite version's limits. */
	public static boolean isLiteForced(Context context) {
		return Prefs.getBoolean(context, "forcelite", false);
	}

	/**
	 * True when the unlock key app (package unlockKeyPackage) is installed and, if extraPackage is
	 * given, that one too. checkSignature also requires the key to be signed as this app.
	 */
	public static boolean hasUnlockKey(Context context, String unlockKeyPackage, boolean checkSignature, String extraPackage) {
		PackageManager packageManager = context.getPackageManager();
		if (!isInstalled(packageManager, unlockKeyPackage)) return false;
		if (extraPackage != null && !isInstalled(packageManager, extraPackage)) return false;
		// Both packages must be installed before the signing certificates of this app and the key
		// are compared.
		return !checkSignature || packageManager.checkSignatures(context.getPackageName(), unlockKeyPackage) == PackageManager.SIGNATURE_MATCH;
	}

	private static boolean isInstalled(PackageManager packageManager, String packageName) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ---- permissions

	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/** Asks for the permissions not yet granted. True when all are granted already. */
	@TargetApi(23)
	public static boolean requestPermissions(Activity activity, String[] permissions) {
		if (hasPermissions(activity, permissions)) return true;
		activity.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
		return false;
	}

	public static boolean handlePermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean showMessage) {
		return checkPermissionsResult(activity, requestCode, PERMISSIONS_REQUEST_CODE, permissions, grantResults, showMessage);
	}

	/** True when the result is for expectedRequestCode and every permission was granted; otherwise optionally tells the user. */
	public static boolean checkPermissionsResult(Context context, int requestCode, int expectedRequestCode, String[] permissions, int[] grantResults, boolean showMessage) {
		if (requestCode != expectedRequestCode) return false;
		// An empty grantResults array, as for a cancelled request, counts as not granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) granted = false;
		}
		if (!granted && showMessage) showToast(context, "Permission needed: " + TextUtils.join(", ", permissions));
		return granted;
	}

	// ---- files and connections

	/** Turns a "file://" URI into a plain path and a path relative to the sdcard into an absolute one; null when it can't. */
	public static String resolvePath(String path) {
		if (path == null) return null;
		if (path.startsWith("file://")) return Uri.parse(path).getPath();
		if (path.startsWith("/")) return path;
		if (path.contains("://")) return null;
		// For example, "Download/a.txt" becomes the external storage directory followed by
		// "/Download/a.txt".
		return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
	}

	public static void prepareConnection(URL url, HttpURLConnection connection) {
		// Timeouts are 30 s to connect and 60 s per read, in milliseconds.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(60000);
		connection.setUseCaches(false);
		connection.setDoInput(true);
	}

	// ---- results between components

	/** Hands result (as JSON) to whoever waits in waitForResult under key. */
	public static void sendResult(Context context, String key, Object result) {
		// The queue is unbounded, so offer never blocks; results sent before anyone waits are kept
		// in order.
		getResultQueue(key).offer(JsonHelper.getInstance().toJson(result));
	}

	/** Blocks until sendResult publishes under key; resultMap, when given, makes the result from the JSON. */
	public static <T> T waitForResult(Context context, String key, Class<T> resultClass, ResultRegistry<String, T> resultMap) throws Exception {
		// take blocks the calling thread until a value arrives, and each value is consumed by
		// exactly one waiter.
		String json = getResultQueue(key).take();
		return resultMap != null ? resultMap.call(json) : JsonHelper.getInstance().fromJson(json, resultClass);
	}

	private static LinkedBlockingQueue<String> getResultQueue(String key) {
		// Locking makes the sender and the waiter for a key get the same queue, whoever arrives
		// first.
		synchronized (results) {
			LinkedBlockingQueue<String> queue = results.get(key);
			if (queue == null) {
				queue = new LinkedBlockingQueue<>();
				results.put(key, queue);
			}
			return queue;
		}
	}

	/** Finishes the activity with result OK and the object as JSON in the intent. */
	public static void returnResult(Activity activity, Object result) {
		// The result must be set before finish() so that it reaches the caller.
		activity.setResult(Activity.RESULT_OK, createIntent(result));
		activity.finish();
	}

	public static <T> T toObject(Intent intent, Class<T> resultClass) {
		return readFromIntent(intent, resultClass);
	}

	public static <T> T readFromIntent(Intent intent, Class<T> resultClass) {
		String json = intent == null ? null : intent.getStringExtra(EXTRA_RESULT_JSON);
		return json == null ? null : JsonHelper.getInstance().fromJson(json, resultClass);
	}

	// ---- Tasker

	/** Sets Tasker global variables through Tasker's external task intent ("Variable Set", code 547, one per variable). */
	public static void updateGlobalVars(Context context, HashMap<String, String> varsAndValues) {
		Intent intent = new Intent("net.dinglisch.android.tasker.ACTION_TASK");
		intent.putExtra("version_number", "1.1");
		// Appending the current time gives each call its own task name.
		intent.putExtra("task_name", getAppName() + System.currentTimeMillis());
		intent.putExtra("task_priority", 5);
		int actionIndex = 1;
		// Each variable becomes its own action bundle "action1", "action2", …, in HashMap
		// iteration order. Names are upper-cased with "%" added, e.g. "battery" becomes
		// "%BATTERY".
		for (Map.Entry<String, String> entry : varsAndValues.entrySet()) {
			Bundle action = new Bundle();
			action.putInt("action", 547);
			action.putString("arg:1", "%" + entry.getKey().toUpperCase());
			action.putString("arg:2", entry.getValue());
			action.putBoolean("arg:3", false);
			action.putBoolean("arg:4", false);
			action.putBoolean("arg:5", false);
			intent.putExtra("action" + actionIndex++, action);
		}
		context.sendBroadcast(intent);
	}

	// ---- text

	/** Applies the typeface from fontFile (a font file path) to the text; the text unchanged when there is none. */
	public static CharSequence applyFont(CharSequence text, String fontFile) {
		// A missing font file returns the original text, not a copy.
		if (text == null || isEmpty(fontFile) || !new File(fontFile).exists()) return text;
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new TypefaceSpan(Typeface.createFromFile(fontFile)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Setting the typeface in both measure and draw keeps layout widths consistent with the
	 * rendered glyphs.
	 */
	private static class TypefaceSpan extends android.text.style.MetricAffectingSpan {
		private final Typeface typeface;

		TypefaceSpan(Typeface typeface) {
			this.typeface = typeface;
		}

		@Override
		public void updateDrawState(android.text.TextPaint paint) {
			paint.setTypeface(typeface);
		}

		@Override
		public void updateMeasureState(android.text.TextPaint paint) {
			paint.setTypeface(typeface);
		}
	}
}
