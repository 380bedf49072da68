package com.fenvolia.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.common.R;
import com.fenvolia.stubs.trial.TrialServer;
import com.fenvolia.trial.UtilTrial;
import com.fenvolia.trial.activity.ActivityStartTrial;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The library's settings screen, as an app subclasses it: entries, purchase and trial, all refused here. */
@RunWith(RobolectricTestRunner.class)
public class BillingSettingsTest {
	/** An app's settings screen with an in-app full version and a trial from the trial server. */
	public static class Settings extends BillingPreferenceActivity {
		static String trialServer;

		@Override
		public int getLayoutResId() {
			return R.xml.billing_settings;
		}

		@Override
		public String getPublicKey() {
			return "test-public-key";
		}

		@Override
		public String getFullVersionPackage() {
			return null;
		}

		@Override
		public boolean hasInAppFull() {
			return true;
		}

		@Override
		public boolean hasSeperateFullVersion() {
			return false;
		}

		@Override
		public boolean hasTrial() {
			return false;
		}

		@Override
		public boolean isLite() {
			return LiteLicense.refreshAndCheckLite(this, getPublicKey());
		}

		@Override
		protected String getTutorialsPage() {
			return "autoyoutube";
		}

		@Override
		public void startTrial() {
			ActivityStartTrial.startTrial(this, trialServer);
		}
	}

	@After
	public void signOut() {
		System.clearProperty(SignInHubActivity.PROPERTY_ACCOUNT);
	}

	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowItsEntriesAndStayLiteWhenTheStandInsRefuseThePurchase() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings screen = controller.get();
		PreferenceScreen entries = screen.getPreferenceScreen();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < entries.getPreferenceCount(); i++) {
			titles.add(entries.getPreference(i).getTitle().toString());
		}
		assertEquals(List.of("Get Full Version", "Start Trial", "Open Tasker", "FAQ", "Logs"), titles);
		assertTrue(LiteCheckTest.showsBanner(screen.getWindow().getDecorView()));

		click(screen.findPreference("setings_get_full"));
		Intent buy = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityBuyFullVersion.class.getName(), buy.getComponent().getClassName());
		ActivityBuyFullVersion purchase = Robolectric.buildActivity(ActivityBuyFullVersion.class, buy).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(purchase.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));

		controller.pause().resume();
		assertTrue(LiteLicense.isLite(screen));
		assertNotNull(screen.findPreference("setings_get_full"));
		assertTrue(LiteCheckTest.showsBanner(screen.getWindow().getDecorView()));
	}

	@Test
	public void trialIsRefusedByTheTrialServer() throws Exception {
		TrialServer server = TrialServer.start(0);
		try {
			Settings.trialServer = server.getBaseUrl();
			Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
			Preference trialEntry = screen.findPreference("setings_start_trial");
			assertEquals("Touch here to start a 7 day trial.", trialEntry.getSummary().toString());

			click(trialEntry);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent startTrial = shadowOf(screen).getNextStartedActivityForResult().intent;
			ActivityStartTrial trial = Robolectric.buildActivity(ActivityStartTrial.class, startTrial).setup().get();

			System.setProperty(SignInHubActivity.PROPERTY_ACCOUNT, "tester@example.com");
			Intent signIn = shadowOf(trial).getNextStartedActivityForResult().intent;
			SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
			shadowOf(trial).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
			TaskerHost.waitFor(trial::isFinishing);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(Activity.RESULT_CANCELED, shadowOf(trial).getResultCode());
			assertTrue(ShadowToast.getTextOfLatestToast().contains("No trial is given for this app."));
			assertNull(UtilTrial.getTrialDateCache());
			assertFalse(UtilTrial.isInTrialPeriod());
			shadowOf(screen).receiveResult(startTrial, Activity.RESULT_CANCELED, null);
			assertTrue(trialEntry.isEnabled());
			assertEquals("Touch here to start a 7 day trial.", trialEntry.getSummary().toString());
		} finally {
			server.stop();
		}
	}
}
