/*
 * Drives the settings screen the launcher opens, end to end, against a local trial server started
 * for each test, with the video API fixture signed in. The click helpers call a preference's
 * listener or a dialog button and then drain the main looper, so the dialogs and activity starts
 * that step posts exist before the next assertion looks for them. Activities are built one at a
 * time from the intent the previous one started: trial, then sign-in hub, then back into trial.
 * This is how the trial, logs and purchase flows are followed from the settings screen and from
 * the purchase screen.
 */
package com.fenvolia.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.VideoApiFixture;
import com.fenvolia.autoyoutube.activity.ActivitySettings;
import com.fenvolia.autoyoutube.activity.ActivityVideoDetails;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.log.ActivityLogTabsTest;
import com.fenvolia.stubs.trial.TrialServer;
import com.fenvolia.trial.activity.ActivityStartTrial;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app's settings screen as the launcher opens it: entries, the two settings, logs, purchase and trial, refused here. */
@RunWith(RobolectricTestRunner.class)
public class BillingSettingsTest {
	@Rule
	public VideoApiFixture api = new VideoApiFixture();
	private TrialServer trialServer;
	private final Application app = TaskerHost.app();

	@Before
	public void startTrialServer() throws Exception {
		// Port 0 lets the server pick a free port. Its base URL is then published as the
		// trial.server system property, which the @After method clears again so it does not carry
		// over into other tests.
		trialServer = TrialServer.start(0);
		System.setProperty("trial.server", trialServer.getBaseUrl());
		api.signIn();
	}

	@After
	public void stopTrialServer() {
		trialServer.stop();
		System.clearProperty("trial.server");
	}

	/**
	 * Invokes the preference's click listener directly rather than through its view, then idles
	 * the main looper so whatever the listener posts has run.
	 */
	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickLatestDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the trial screen that `from` started, signed in, and checks that the trial stand-in refused it. */
	private static void trialIsRefused(Activity from) {
		// Each screen is built from the intent the one before it started for a result. The sign-in
		// hub's result code and intent are then handed back to the trial screen, chaining the
		// three screens the way the system would.
		ActivityStartTrial trial = Robolectric.buildActivity(ActivityStartTrial.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
		Intent signIn = shadowOf(trial).getNextStartedActivityForResult().intent;
		SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
		shadowOf(trial).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
		// The refusal arrives asynchronously, so the test waits for the trial screen to finish
		// before draining the looper and reading its result and the latest toast.
		TaskerHost.waitFor(trial::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(trial).getResultCode());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No trial is given for this app."));
	}

	/** Fires Video Details with an unknown video id as Tasker does; gives the error text that came back. */
	private static String failVideoDetails(String videoId) {
		// Saves config_VideoDetailsId through the edit action, fires the saved action and reads
		// %errmsg from the variables that come back.
		return TaskerHost.fire(TaskerHost.configure(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING,
				"config_VideoDetailsId", videoId)).get("%errmsg");
	}

	private boolean notified(String text) {
		// Compares the EXTRA_TEXT of every posted notification as a string. String.valueOf turns a
		// notification without text into "null" rather than throwing.
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launcherOpensTheSettingsWhoseEntriesTurnOnErrorNotificationsAndLogsAndStayUnpaid() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ActivitySettings.class.getName(), launch.getComponent().getClassName());
		ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class, launch).setup();
		ActivitySettings screen = controller.get();
		PreferenceScreen entries = screen.getPreferenceScreen();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < entries.getPreferenceCount(); i++) {
			titles.add(entries.getPreference(i).getTitle().toString());
		}
		// The order is part of the check: an entry that is missing, added or moved fails here.
		assertEquals(List.of("Get Full Version", "Start Trial", "Open Tasker", "FAQ", "Logs", "Notify Action Errors", "System Logs"), titles);
		assertEquals("AutoYoutube (v 1.0)", screen.getTitle().toString());
		assertTrue(LiteCheckTest.showsBanner(screen.getWindow().getDecorView()));

		// The first failure happens with error notifications off and the second after the box is
		// ticked. Each uses its own video id, so each error text can be told apart.
		String unchecked = failVideoDetails("nope1");
		((CheckBoxPreference) screen.findPreference("config_notify_action_errors")).setChecked(true);
		String checked = failVideoDetails("nope2");
		// Notifications are posted asynchronously, so the one for the checked run is awaited
		// before both are asserted.
		TaskerHost.waitFor(() -> notified(checked));
		assertTrue(notified(checked));
		assertFalse(notified(unchecked));

		((CheckBoxPreference) screen.findPreference("config_system_logs")).setChecked(true);
		// The Start Trial entry shows a dialog whose positive button starts the trial screen that
		// trialIsRefused follows.
		click(screen.findPreference("setings_start_trial"));
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		trialIsRefused(screen);
		click(screen.findPreference("config_logs"));
		ActivityLogTabs logs = Robolectric.buildActivity(ActivityLogTabs.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		String shown = ActivityLogTabsTest.allText(logs.getWindow().getDecorView());
		assertTrue(shown, shown.contains(" PUT") && shown.contains(trialServer.getBaseUrl() + "_ah/api/apptrials"));

		// The purchase screen must finish with a "Purchase failed" toast. After the settings
		// screen is paused and resumed, the app must still count as lite and keep its Get Full
		// Version entry.
		click(screen.findPreference("setings_get_full"));
		Intent buy = shadowOf(screen).getNextStartedActivity();
		ActivityBuyFullVersion purchase = Robolectric.buildActivity(ActivityBuyFullVersion.class, buy).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(purchase.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
		controller.pause().resume();
		assertTrue(LiteLicense.isLite(screen));
		assertNotNull(screen.findPreference("setings_get_full"));
	}

	@Test
	public void purchaseScreensTrialReachesTheTrialServerAndIsRefused() {
		// The purchase screen is started straight from a bare activity with the app's public key.
		// Its dialog's neutral button opens the trial, which must be refused just as it is from
		// settings.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityBuyFullVersion.start(caller, null, PreferenceActivitySingleInAppFullVersion.PUBLIC_KEY, true, 7, false);
		ActivityBuyFullVersion purchase = Robolectric.buildActivity(ActivityBuyFullVersion.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		trialIsRefused(purchase);
	}
}
