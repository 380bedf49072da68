package com.fenvolia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.CommandConditionTest;
import com.fenvolia.reactive.ActivityBlankRx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Supplier;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class BrowseForFilesTest {
	/** Runs the main looper (and its clock, for delayed work) while background streams run, until found gives something. */
	public static <T> T waitFor(Supplier<T> found) throws InterruptedException {
		T value = null;
		for (int i = 0; i < 200 && value == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			value = found.get();
		}
		return value;
	}

	/** The user grants what the manifest asks for. */
	public static void grantDeclaredPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Answers the file pick (GET_CONTENT, started from the blank activity) with the given file. */
	public static void answerFilePick(String path) throws Exception {
		Intent blankStart = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ActivityBlankRx blank = Robolectric.buildActivity(ActivityBlankRx.class, blankStart).setup().get();
		ShadowActivity.IntentForResult pick = waitFor(() -> shadowOf(blank).getNextStartedActivityForResult());
		assertNotNull("no file pick was started", pick);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(blank).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + path)));
	}

	@Test
	public void pickedFileLandsInThePreferenceAndIsEmitted() throws Exception {
		grantDeclaredPermissions();
		CommandConditionTest.ConfigCommand screen = Robolectric.buildActivity(CommandConditionTest.ConfigCommand.class).setup().get();
		EditTextPreference pref = (EditTextPreference) screen.findPreference("config_Command");

		TestObserver<String> picked = new BrowseForFiles(screen, 1, pref, false, "*/*", false, null, false).browse().test();
		answerFilePick("/sdcard/notes.txt");
		waitFor(() -> picked.valueCount() + picked.errorCount() > 0 ? true : null);

		picked.assertValue("/sdcard/notes.txt");
		assertEquals("/sdcard/notes.txt", pref.getText());
	}
}
