/*
 * Checks how a dynamic input picks the value to put in for a settings toggle when the stored
 * config_continuous preference is true: "DontChange" gives the stored true and "Toggle" gives its
 * inverse, false.
 */
package com.fenvolia.common.tasker.dynamic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.intent.IntentSearch;
import com.fenvolia.autoyoutube.search.InputSearch;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskerDynamicInputTest {
	@Test
	public void settingToggleKeepsTheStoredStateForDontChangeAndInvertsItForToggle() {
		int setting = AppResources.StringIds.config_continuous;
		Prefs.setBoolean(TaskerHost.app(), TaskerHost.app().getString(setting), true);
		// InputSearch is built over a fresh IntentSearch with null as its second argument, and
		// only its toggle lookup is used.
		TaskerDynamicInput input = new InputSearch(new IntentSearch(TaskerHost.app()), null);

		assertTrue(input.getSettingsTogglePreferenceStateToPutIn("DontChange", setting, false));
		assertFalse(input.getSettingsTogglePreferenceStateToPutIn("Toggle", setting, false));
	}
}
