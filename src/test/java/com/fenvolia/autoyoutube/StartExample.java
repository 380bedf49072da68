/*
 * One Robolectric test whose work is picked by system properties. run reads the job, signs the
 * fixture's user in unless told not to, and sends each action job through configure and then fire;
 * event and settings take their own paths. values turns prefixed properties into preference
 * settings, and TaskerHost does the host's side of each step. Nothing is asserted: the test prints
 * what it saw and fails only when something throws.
 */
package com.fenvolia.autoyoutube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.fenvolia.autoyoutube.activity.ActivityConfigCondition;
import com.fenvolia.autoyoutube.activity.ActivityConfigPlaylists;
import com.fenvolia.autoyoutube.activity.ActivityConfigSearch;
import com.fenvolia.autoyoutube.activity.ActivityVideoDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The start: runs the app under Robolectric with this class doing Tasker's part for one job, on demand:
 * <pre>
 * mvn test -Dtest=StartExample -Djob=search -Dset.Query=pasta -Dset.Order=viewCount
 * mvn test -Dtest=StartExample -Djob=playlists -Dset.config_ListType=uploads -Dset.config_ChannelId=UCweeknightKitchen000001 -Dset.config_NumberOfResults=3
 * mvn test -Dtest=StartExample -Djob=details -Dset.config_VideoDetailsId=wkPasta0001
 * mvn test -Dtest=StartExample -Djob=event -Dset.config_VideoType=uploads -Dfetch.config_ListType=uploads -Dfetch.config_ChannelId=UCweeknightKitchen000001
 *     -Dfetch.config_NumberOfResults=1 -Drefetch.config_NumberOfResults=3
 * (the event: the playlists action fetches twice, the second time with the refetch. settings on top; the first
 * fetch of a list only records it, and a video the second one finds is new)
 * mvn test -Dtest=StartExample -Djob=settings -Dset.config_system_logs=true
 * (the settings screen, opened with the launcher intent; it prints its title and entries)
 * </pre>
 * Each -Dset.KEY=VALUE sets the screen's preference KEY (a set takes comma-separated values). It starts the
 * video-API stand-in and signs its user in (-Dsignin=false leaves the user signed out), opens the job's config
 * screen as Tasker does, accepts it, prints the bundle and blurb, fires or queries it, and prints what came back.
 * -Dpng=FILE with -Drobolectric.graphicsMode=NATIVE saves the config screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartExample {
	/**
	 * JUnit applies this rule around run; the signIn call below goes through it.
	 */
	@Rule
	public VideoApiFixture api = new VideoApiFixture();

	@Test
	public void run() throws Exception {
		String job = System.getProperty("job", "search");
		// Only the exact, case-sensitive string false skips sign-in: with no property, or with
		// FALSE, the user is signed in.
		if (!"false".equals(System.getProperty("signin"))) {
			api.signIn();
		}
		// The three action jobs differ only in their config screen; each takes its values from
		// set. properties and fires the bundle the screen hands back.
		switch (job) {
			case "search":
				fire(configure(ActivityConfigSearch.class, TaskerHost.ACTION_EDIT_SETTING, "set."));
				break;
			case "playlists":
				fire(configure(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, "set."));
				break;
			case "details":
				fire(configure(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING, "set."));
				break;
			case "event":
				event();
				break;
			case "settings":
				settings();
				break;
			default:
				throw new IllegalArgumentException("job: search, playlists, details, event or settings");
		}
	}

	/** Configures the event, then fetches a channel's list as the playlists action does, and queries as Tasker does. */
	private void event() {
		// The condition's bundle is kept for the queries at the end; this is the only screen in
		// the event job that uses set. values.
		Bundle condition = configure(ActivityConfigCondition.class, TaskerHost.ACTION_EDIT_CONDITION, "set.");
		fire(configure(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, "fetch."));
		// values fills one map in prefix order, so a refetch. key overrides the fetch. key of the
		// same name: fetch.config_NumberOfResults=1 with refetch.config_NumberOfResults=3 fetches
		// 3.
		fire(configure(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, "fetch.", "refetch."));
		// Read after both fires, so ids from either fire are counted.
		List<Integer> requested = TaskerHost.requestedQueries();
		System.out.println("query requests: " + requested);
		// With no requests the condition is still queried once, with a null id and so without
		// pass-through data.
		for (Integer messageId : requested.isEmpty() ? Arrays.asList((Integer) null) : requested) {
			TaskerHost.Fired queried = TaskerHost.query(condition, messageId);
			System.out.println("query " + messageId + ": result code " + queried.receiverCode + (queried.receiverCode == 16 ? " (satisfied)" : queried.receiverCode == 17 ? " (unsatisfied)" : " (unknown)"));
			// The names are sorted so the printout comes in a stable order.
			for (String name : new TreeSet<>(queried.variables.keySet())) {
				System.out.println("  " + name + " = " + queried.variables.get(name));
			}
		}
	}

	/** Opens the app as the launcher does, sets the -Dset. preferences and prints the screen's title and entries. */
	@SuppressWarnings("unchecked")
	private void settings() throws ClassNotFoundException {
		// The launcher activity is found through the app's launch intent and loaded by name; the
		// unchecked cast assumes it is a PreferenceActivity without testing it.
		Intent launch = TaskerHost.app().getPackageManager().getLaunchIntentForPackage(TaskerHost.app().getPackageName());
		Class<? extends PreferenceActivity> type = (Class<? extends PreferenceActivity>) Class.forName(launch.getComponent().getClassName());
		// setup takes the screen from creation to resumed, so its preferences exist before any
		// values are set.
		PreferenceActivity screen = Robolectric.buildActivity(type, launch).setup().get();
		TaskerHost.set(screen, values("set."));
		System.out.println(screen.getTitle());
		for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++) {
			Preference entry = screen.getPreferenceScreen().getPreference(i);
			// Checkboxes print [x] or [ ]; other entries get no mark, and a summary is printed
			// only when there is one.
			String state = entry instanceof CheckBoxPreference ? " [" + (((CheckBoxPreference) entry).isChecked() ? "x" : " ") + "]" : "";
			System.out.println("  " + entry.getTitle() + state + (entry.getSummary() != null ? ": " + entry.getSummary() : ""));
		}
		if (System.getProperty("png") != null) {
			savePng(screen, System.getProperty("png"));
		}
	}

	/**
	 * Collects the system properties that start with any of the prefixes, keyed without the
	 * prefix, so -Dset.Query=pasta gives Query=pasta. The TreeMap hands keys out in sorted order,
	 * and a later prefix overwrites an earlier one for the same key.
	 */
	private static java.util.Map<String, String> values(String... prefixes) {
		java.util.Map<String, String> values = new java.util.TreeMap<>();
		for (String prefix : prefixes) {
			for (String name : System.getProperties().stringPropertyNames()) {
				if (name.startsWith(prefix)) {
					values.put(name.substring(prefix.length()), System.getProperty(name));
				}
			}
		}
		return values;
	}

	/**
	 * Opens a fresh screen with no stored bundle, sets the values of the given prefixes, accepts
	 * the screen, prints the blurb and the sorted bundle, and returns the bundle; prefixes needs
	 * at least one element.
	 */
	private <T extends PreferenceActivity> Bundle configure(Class<T> screen, String action, String... prefixes) {
		T activity = TaskerHost.edit(screen, action, null, null).get();
		TaskerHost.set(activity, values(prefixes));
		String png = System.getProperty("png");
		// Only a set. configuration is saved, so in the event job the condition screen is captured
		// and the playlist fetches don't overwrite it.
		if (png != null && prefixes[0].equals("set.")) {
			savePng(activity, png);
		}
		Intent result = TaskerHost.accept(activity);
		Bundle bundle = result.getBundleExtra(TaskerHost.EXTRA_BUNDLE);
		System.out.println(screen.getSimpleName() + " blurb: " + result.getStringExtra(TaskerHost.EXTRA_BLURB));
		for (String key : new TreeSet<>(bundle.keySet())) {
			Object value = bundle.get(key);
			System.out.println("  bundle " + key + " = " + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
		}
		return bundle;
	}

	private static void fire(Bundle bundle) {
		TaskerHost.Fired fired = TaskerHost.fire(bundle);
		// The completion code prints null when no completion arrived.
		System.out.println("fire: receiver result code " + fired.receiverCode + ", completion result code " + fired.completionCode);
		for (String name : new TreeSet<>(fired.variables.keySet())) {
			System.out.println("  " + name + " = " + fired.variables.get(name));
		}
	}

	private static void savePng(Activity activity, String path) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The main looper's clock first lays out what was set, whose check animations start at the first draw, then runs them to their end.
		for (int pass = 0; pass < 2; pass++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			root.draw(new Canvas(bitmap));
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			// A write failure is rethrown unchecked, which ends the test.
			throw new IllegalStateException(e);
		}
		System.out.println("screen saved to " + path);
	}
}
