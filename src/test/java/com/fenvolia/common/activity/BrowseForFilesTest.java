/*
 * Tests BrowseForFiles on the command config screen from CommandConditionTest.
 * grantDeclaredPermissions grants what the manifest requests. answerFilePick plays the system's
 * part: it waits for the blank activity the browse starts, builds that activity, waits for its
 * GET_CONTENT request and answers with a file URI. The picked path must be emitted and written
 * into the preference. With app icons enabled a choice of sources comes first, and cancelling it
 * ends the browse with an error.
 */
package com.fenvolia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.EditTextPreference;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.common.dialogs.items.DialogItem;
import com.fenvolia.common.tasker.CommandConditionTest;
import com.fenvolia.reactive.ActivityBlankRx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class BrowseForFilesTest {
	/** The user grants what the manifest asks for. */
	public static void grantDeclaredPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission list is read from the package info, so the grant follows whatever the
		// manifest declares.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Answers the file pick (GET_CONTENT, started from the blank activity) with the given file. */
	public static void answerFilePick(String path) throws Exception {
		// The browse starts the blank activity asynchronously, so the helper waits for the started
		// intent and builds the activity from it.
		Intent blankStart = TaskerHost.waitForValue(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ActivityBlankRx blank = Robolectric.buildActivity(ActivityBlankRx.class, blankStart).setup().get();
		ShadowActivity.IntentForResult pick = TaskerHost.waitForValue(() -> shadowOf(blank).getNextStartedActivityForResult());
		assertNotNull("no file pick was started", pick);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(blank).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + path)));
	}

	@Test
	public void pickedFileLandsInThePreferenceAndIsEmitted() throws Exception {
		grantDeclaredPermissions();
		CommandConditionTest.ConfigCommand screen = Robolectric.buildActivity(CommandConditionTest.ConfigCommand.class).setup().get();
		EditTextPreference pref = (EditTextPreference) screen.findPreference("config_Command");

		// browse() is subscribed before the pick is answered, so the emission is captured by the
		// observer.
		TestObserver<String> picked = new BrowseForFiles(screen, 1, pref, false, "*/*", false, null, false).browse().test();
		answerFilePick("/sdcard/notes.txt");
		// Waits until either a value or an error arrives; the assertions below then require the
		// value.
		TaskerHost.waitFor(() -> picked.valueCount() + picked.errorCount() > 0);

		picked.assertValue("/sdcard/notes.txt");
		assertEquals("/sdcard/notes.txt", pref.getText());
	}

	@Test
	public void appIconsAreOfferedBesideFilesWhenAskedForWithoutTheUrl() throws Exception {
		grantDeclaredPermissions();
		CommandConditionTest.ConfigCommand screen = Robolectric.buildActivity(CommandConditionTest.ConfigCommand.class).setup().get();
		EditTextPreference pref = (EditTextPreference) screen.findPreference("config_Command");

		// The longer constructor form is the one that asks for app icons. The dialog must list two
		// sources, with app icons first.
		TestObserver<String> picked = new BrowseForFiles(screen, 1, pref, false, "*/*", false, null, false, true, false).browse().test();
		AlertDialog sources = TaskerHost.waitForValue(ShadowAlertDialog::getLatestAlertDialog);
		assertNotNull("no choice of sources was shown", sources);
		assertEquals(2, sources.getListView().getAdapter().getCount());
		assertEquals("appicons", ((DialogItem) sources.getListView().getAdapter().getItem(0)).getId());
		// Cancelling the choice must end the browse with an error rather than a value.
		sources.cancel();
		TaskerHost.waitFor(() -> picked.errorCount() > 0);
	}
}
