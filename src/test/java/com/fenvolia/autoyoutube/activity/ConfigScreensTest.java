/*
 * Robolectric tests that drive each Tasker configuration screen through TaskerHost. open first
 * checks that the package manager resolves the edit action to the screen, then opens it fresh or
 * from a saved result. TaskerHost.set fills the preferences, and acceptFromMenu taps accept and
 * returns the result intent. That intent is read back through the matching Intent plugin class and
 * also fed to open again to reopen the screen. Blurbs are compared as exact strings, so a change
 * to a label or separator breaks these tests.
 */
package com.fenvolia.autoyoutube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.intent.IntentPlaylistEvent;
import com.fenvolia.autoyoutube.intent.IntentPlaylists;
import com.fenvolia.autoyoutube.intent.IntentVideoDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Each config screen as Tasker opens it: found by its edit action, filled, accepted from the menu, and opened again
 * to edit after another one was set up (the preferences also live in the app's shared preferences, so only the
 * bundle's values must show).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {
	/** Tasker lists the screens that answer its edit action in the app's package, then opens one with it. */
	private static <T extends PreferenceActivity> T open(Class<T> screen, String action, Intent saved) {
		// listed becomes true once any resolved activity has the screen's class name; the |= keeps
		// it true, so the order of the query results does not matter.
		boolean listed = false;
		// The query is limited to this app's package, so activities of other apps that answer the
		// same action are not counted.
		for (ResolveInfo found : TaskerHost.app().getPackageManager().queryIntentActivities(new Intent(action).setPackage(TaskerHost.app().getPackageName()), 0)) {
			listed |= found.activityInfo.name.equals(screen.getName());
		}
		assertTrue(screen.getSimpleName() + " answers " + action, listed);
		// Without a saved intent the screen opens as a new setup; with one, its bundle and blurb
		// are passed so the screen opens as an edit of that setup.
		return saved == null ? TaskerHost.edit(screen, action, null, null).get()
				: TaskerHost.edit(screen, action, saved.getBundleExtra(TaskerHost.EXTRA_BUNDLE), saved.getStringExtra(TaskerHost.EXTRA_BLURB)).get();
	}

	/** The user taps the accept item of the screen's menu. */
	private static Intent acceptFromMenu(Activity screen) {
		// Asserting that the item exists first gives a clear failure when the menu lacks the
		// accept entry, before the click is attempted.
		assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.config_accept));
		shadowOf(screen).clickMenuItem(R.id.config_accept);
		// Accept must finish the screen with RESULT_OK; the returned intent carries the bundle and
		// blurb that Tasker stores.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void playlistsScreenReturnsItsSettingsAndBlurbAndReopensWithThem() {
		ActivityConfigPlaylists screen = open(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, null);
		// Four preferences are expected: list type, channel id, activity types and number of
		// results.
		assertEquals(4, screen.getPreferenceScreen().getPreferenceCount());
		// Entry index 1 is the label Likes, while the stored value is likes; the blurb below shows
		// labels, not values.
		assertEquals("Likes", ((ListPreference) screen.findPreference("config_ListType")).getEntries()[1]);
		TaskerHost.set(screen, Map.of("config_ListType", "likes", "config_ChannelId", "UC123", "config_ActivityTypes", "upload", "config_NumberOfResults", "5"));

		Intent result = acceptFromMenu(screen);
		// The blurb has one line per setting, with the label, a colon and the shown value, joined
		// by newlines.
		assertEquals("List Type: Likes\nChannel ID: UC123\nActivity Types: Upload\nNumber Of Results: 5", result.getStringExtra(TaskerHost.EXTRA_BLURB));
		IntentPlaylists plugin = new IntentPlaylists(TaskerHost.app(), result);
		assertEquals("likes", plugin.getListType());
		assertEquals("UC123", plugin.getChannelId());
		assertEquals(Arrays.asList("upload"), plugin.getActivityTypes());
		assertEquals("5", plugin.getNumberOfResults());

		// A fresh screen opened after an accepted setup must show empty fields. This proves the
		// values come from the bundle and not from shared preferences left behind by the previous
		// screen.
		ActivityConfigPlaylists another = open(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, null);
		assertNull(((ListPreference) another.findPreference("config_ListType")).getValue());
		assertNull(((EditTextPreference) another.findPreference("config_ChannelId")).getText());
		assertTrue(((MultiSelectListPreference) another.findPreference("config_ActivityTypes")).getValues().isEmpty());

		// Reopening with the saved result must restore every value, with the multi-select compared
		// as a set.
		ActivityConfigPlaylists again = open(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, result);
		assertEquals("likes", ((ListPreference) again.findPreference("config_ListType")).getValue());
		assertEquals("UC123", ((EditTextPreference) again.findPreference("config_ChannelId")).getText());
		assertEquals(new HashSet<>(Arrays.asList("upload")), ((MultiSelectListPreference) again.findPreference("config_ActivityTypes")).getValues());
		assertEquals("5", ((EditTextPreference) again.findPreference("config_NumberOfResults")).getText());
	}

	@Test
	public void videoDetailsScreenReturnsTheVideoIdAndCancelKeepsIt() {
		ActivityVideoDetails screen = open(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING, null);
		TaskerHost.set(screen, Map.of("config_VideoDetailsId", "abc123"));
		Intent result = acceptFromMenu(screen);
		assertEquals("Video Id: abc123", result.getStringExtra(TaskerHost.EXTRA_BLURB));
		assertEquals("abc123", new IntentVideoDetails(TaskerHost.app(), result).getVideoId());

		ActivityVideoDetails again = open(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING, result);
		assertEquals("abc123", ((EditTextPreference) again.findPreference("config_VideoDetailsId")).getText());
		// Cancelling after a change must finish with RESULT_CANCELED. Reopening from the same
		// saved result still shows abc123, so cancel wrote nothing into that setup.
		TaskerHost.set(again, Map.of("config_VideoDetailsId", "other"));
		shadowOf(again).clickMenuItem(R.id.config_cancel);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals("abc123", ((EditTextPreference) open(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING, result).findPreference("config_VideoDetailsId")).getText());
	}

	@Test
	public void conditionScreenOpensFromTheEditConditionActionAndReturnsTheVideoTypes() {
		// The condition screen answers ACTION_EDIT_CONDITION, not the setting action the other
		// screens use.
		ActivityConfigCondition screen = open(ActivityConfigCondition.class, TaskerHost.ACTION_EDIT_CONDITION, null);
		TaskerHost.set(screen, Map.of("config_VideoType", "uploads"));
		Intent result = acceptFromMenu(screen);
		assertEquals("Video Type: Uploads", result.getStringExtra(TaskerHost.EXTRA_BLURB));
		// The video types come back as a list even when one type is selected.
		assertEquals(Arrays.asList("uploads"), new IntentPlaylistEvent(TaskerHost.app(), result).getVideoTypes());

		// Configuring another condition with likes in between leaves likes in shared preferences;
		// the reopened first setup must still show only uploads from its bundle.
		TaskerHost.configure(ActivityConfigCondition.class, TaskerHost.ACTION_EDIT_CONDITION, "config_VideoType", "likes");
		ActivityConfigCondition again = open(ActivityConfigCondition.class, TaskerHost.ACTION_EDIT_CONDITION, result);
		assertEquals(new HashSet<>(Arrays.asList("uploads")), ((MultiSelectListPreference) again.findPreference("config_VideoType")).getValues());
	}
}
