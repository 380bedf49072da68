/*
 * Checks that browsing for a notification channel lists the channels held by the activity's
 * NotificationManager in a dialog. Picking one must both emit its id to the subscriber and write
 * it into the preference given to the browser. The browser is set up through an anonymous subclass
 * whose initializer fills its activity and preference fields before browse() is called, and the
 * main looper is drained around the click so the dialog and the pick's result are delivered.
 */
package com.fenvolia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class BrowseForNotificationChannelTest {
	@Test
	public void pickedChannelIsReturnedAndWrittenToThePreference() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationManager manager = act.getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_LOW));
		manager.createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH));
		EditTextPreference pref = new EditTextPreference(act);
		// The order the manager returns is not assumed, so the dialog row for "alerts" is worked
		// out from the first channel's id: 0 if it comes first, otherwise 1.
		int alerts = manager.getNotificationChannels().get(0).getId().equals("alerts") ? 0 : 1;

		TestObserver<String> picked = new BrowseForNotificationChannel() {{
			activity = act;
			preference = pref;
		}}.browse().test();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(alerts);
		shadowOf(Looper.getMainLooper()).idle();

		picked.assertValue("alerts");
		assertEquals("alerts", pref.getText());
	}
}
