/*
 * Static helpers that play the host app against the app under Robolectric. edit, set and accept
 * open, fill and close a config screen, and configure chains them from key/value pairs. fire and
 * query send ordered broadcasts, then pump the main looper through waitFor until an answer lands
 * in a Fired. fire also runs any service the app started, because Robolectric records a started
 * service without running it.
 */
package com.fenvolia.autoyoutube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenvolia.common.tasker.PreferenceActivitySingle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the host program's part (Tasker is not here): opens a config screen with the edit intent, sends the saved
 * bundle with the fire or query broadcast, and reads back the result code, the completion intent and the variables.
 */
public final class TaskerHost {
	public static final String ACTION_EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
	public static final String ACTION_EDIT_CONDITION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";
	public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
	public static final String ACTION_QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
	public static final String ACTION_REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
	public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	public static final String EXTRA_COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
	public static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
	public static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
	public static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
	public static final String EXTRA_MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
	/**
	 * This harness's own action: fire encodes it into the completion intent and listens for it.
	 */
	static final String ACTION_COMPLETE = "com.fenvolia.autoyoutube.host.COMPLETE";

	/** What came back from a fire: the ordered broadcast's code, then the completion's code and variables. */
	public static final class Fired {
		/**
		 * fire leaves this at 0 until it is answered; query presets it to Integer.MIN_VALUE so it
		 * can tell when the answer comes.
		 */
		public int receiverCode;
		/**
		 * Boxed so that null means no completion has arrived yet.
		 */
		public Integer completionCode;
		public Bundle variables = new Bundle();

		public String get(String name) {
			return variables.getString(name);
		}
	}

	private TaskerHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens a config screen as Tasker does, with the stored bundle and blurb when editing an existing one. */
	public static <T extends Activity> ActivityController<T> edit(Class<T> screen, String action, Bundle saved, String blurb) {
		Intent intent = new Intent(action).setClass(app(), screen);
		// A null saved bundle opens the screen as for a new item; the blurb is sent only along
		// with a bundle.
		if (saved != null) {
			intent.putExtra(EXTRA_BUNDLE, saved).putExtra(EXTRA_BLURB, blurb);
		}
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Sets the screen's preferences as a user does: text, list value, set (comma-separated) or checkbox. */
	public static void set(PreferenceActivity screen, Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// A key with no preference gives null, which no instanceof matches, so it ends at the
			// throw.
			Preference preference = screen.findPreference(entry.getKey());
			String value = entry.getValue();
			// Each type reads the string its own way. Sets split on commas without trimming, so
			// a,b gives a and b while a, b keeps a leading space; a checkbox is checked only by
			// true, in any letter case.
			if (preference instanceof EditTextPreference) {
				((EditTextPreference) preference).setText(value);
			} else if (preference instanceof ListPreference) {
				((ListPreference) preference).setValue(value);
			} else if (preference instanceof MultiSelectListPreference) {
				((MultiSelectListPreference) preference).setValues(new HashSet<>(Arrays.asList(value.split(","))));
			} else if (preference instanceof CheckBoxPreference) {
				((CheckBoxPreference) preference).setChecked(Boolean.parseBoolean(value));
			} else {
				throw new IllegalArgumentException("no preference " + entry.getKey());
			}
		}
	}

	/** Accepts the screen as the user does and gives what it hands back to Tasker (bundle and blurb). */
	public static Intent accept(Activity screen) {
		((PreferenceActivitySingle<?>) screen).finishWithTaskerIntent();
		// finishWithTaskerIntent sets the activity result, which Robolectric's shadow keeps for
		// reading here; a screen that isn't a PreferenceActivitySingle fails the cast just before.
		return shadowOf(screen).getResultIntent();
	}

	/** Opens the screen, sets its preferences from key/value pairs, accepts it, and gives the saved bundle. */
	public static <T extends PreferenceActivity> Bundle configure(Class<T> screen, String action, String... keysAndValues) {
		// Arguments alternate key and value, so Query, pasta, Order, viewCount gives two entries,
		// and an odd count throws on the last key; the LinkedHashMap applies them in the order
		// given.
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		T activity = edit(screen, action, null, null).get();
		set(activity, values);
		return accept(activity).getBundleExtra(EXTRA_BUNDLE);
	}

	/** Sends the fire broadcast as Tasker does (ordered, with a completion intent) and waits for the completion. */
	public static Fired fire(Bundle saved) {
		Context context = app();
		final Fired fired = new Fired();
		BroadcastReceiver completion = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				fired.completionCode = intent.getIntExtra(EXTRA_RESULT_CODE, Integer.MIN_VALUE);
				Bundle vars = intent.getBundleExtra(EXTRA_VARIABLES);
				if (vars != null) {
					fired.variables = vars;
				}
			}
		};
		// Registered before the fire goes out, so a completion sent during it is not missed.
		context.registerReceiver(completion, new IntentFilter(ACTION_COMPLETE), Context.RECEIVER_EXPORTED);
		Intent fire = new Intent(ACTION_FIRE_SETTING).setPackage(context.getPackageName())
				.putExtra(EXTRA_BUNDLE, saved)
				.putExtra(EXTRA_COMPLETION_INTENT, new Intent(ACTION_COMPLETE).toUri(Intent.URI_INTENT_SCHEME));
		// A one-element array, because an anonymous class can only capture effectively final
		// locals and this flag must change.
		final boolean[] answered = {false};
		context.sendOrderedBroadcast(fire, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				fired.receiverCode = getResultCode();
				answered[0] = true;
			}
		}, null, 0, null, null);
		waitFor(() -> answered[0]);
		// The shadow holds the service intents the app started. If there is one, it is run here
		// and the completion is awaited; otherwise fire returns without waiting for a completion.
		Intent started = shadowOf(app()).getNextStartedService();
		if (started != null) {
			runService(started);
			waitFor(() -> fired.completionCode != null);
		}
		// Unregistered so completion receivers don't pile up when one test fires more than once,
		// as event does.
		context.unregisterReceiver(completion);
		return fired;
	}

	/**
	 * Sends the query broadcast as Tasker does; messageId is the pass-through id of a requested query, or null.
	 * Gives the result code (16, 17 or 18) and the variables.
	 */
	public static Fired query(Bundle saved, Integer messageId) {
		Intent query = new Intent(ACTION_QUERY_CONDITION).setPackage(app().getPackageName()).putExtra(EXTRA_BUNDLE, saved);
		if (messageId != null) {
			Bundle passThrough = new Bundle();
			passThrough.putInt(EXTRA_MESSAGE_ID, messageId);
			query.putExtra(EXTRA_PASS_THROUGH_DATA, passThrough);
		}
		final Fired queried = new Fired();
		// The wait below ends once the receiver replaces this preset value.
		queried.receiverCode = Integer.MIN_VALUE;
		app().sendOrderedBroadcast(query, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// getResultExtras(true) creates an empty bundle when none was set, so getBundle is
				// never called on null.
				Bundle vars = getResultExtras(true).getBundle(EXTRA_VARIABLES);
				if (vars != null) {
					queried.variables = vars;
				}
				queried.receiverCode = getResultCode();
			}
		}, null, 0, null, null);
		waitFor(() -> queried.receiverCode != Integer.MIN_VALUE);
		return queried;
	}

	/** The pass-through message ids of the query requests the app has sent so far. */
	public static java.util.List<Integer> requestedQueries() {
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		// The shadow records every broadcast the app sent during the test, so ids from earlier
		// fires are included.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			Bundle passThrough = sent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
			if (ACTION_REQUEST_QUERY.equals(sent.getAction()) && passThrough != null) {
				ids.add(passThrough.getInt(EXTRA_MESSAGE_ID));
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private static void runService(Intent started) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			Robolectric.buildService(type, started).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds (work runs on other threads too). */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		// True becomes a value and false becomes null, so waitForValue loops until the condition
		// holds; after the timeout it returns with no sign of failure.
		waitForValue(() -> condition.getAsBoolean() ? true : null);
	}

	/**
	 * Runs the main looper, and its clock for delayed work, until found gives something, for at most 30 seconds;
	 * gives that, or null.
	 */
	public static <T> T waitForValue(java.util.function.Supplier<T> found) {
		long wallEnd = System.currentTimeMillis() + 30_000;
		T value = found.get();
		while (value == null && System.currentTimeMillis() <= wallEnd) {
			try {
				// Each round sleeps 20 ms of real time for work on other threads, then moves the
				// looper's clock 20 ms and runs whatever falls due; 30 s allows about 1500 rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait gives null.
				Thread.currentThread().interrupt();
				return null;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			value = found.get();
		}
		return value;
	}
}
