/*
 * Writes two lines to the app's log and then opens ActivityLogTabs to look for both among all the
 * text the screen shows. One line is tagged "Notification"; the other is logged under the
 * config_system_logs setting after that setting is turned on.
 */
package com.fenvolia.log;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolia.common.Prefs;
import com.fenvolia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogTabsTest {
	@Test
	public void loggedLinesShowInTheLogScreen() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityLogTabs.log(app, "Couldn't download sound file", "Notification");
		// The second entry names this setting, so the setting is switched on before that line is
		// logged.
		Prefs.putBoolean(app, app.getString(R.string.config_system_logs), true);
		ActivityLogTabs.log(app, "PUT http://example.invalid/trial", true, R.string.config_system_logs);

		ActivityLogTabs screen = Robolectric.buildActivity(ActivityLogTabs.class).setup().get();

		String shown = allText(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[Notification] Couldn't download sound file"));
		assertTrue(shown, shown.contains("config_system_logs") && shown.contains("PUT http://example.invalid/trial"));
	}

	/**
	 * Joins the text of every TextView in the tree, depth first and one per line, so the
	 * assertions can search the whole screen as one string.
	 */
	public static String allText(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(allText(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
