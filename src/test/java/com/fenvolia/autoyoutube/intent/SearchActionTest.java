/*
 * Tests the search Tasker action end to end. configure fills ActivityConfigSearch and accepts it
 * the way a user does, and the returned bundle is fired through TaskerHost. With a signed-in
 * account the action completes with RESULT_OK and numbered result variables. Without one it
 * completes with another code and reports %err and %errmsg.
 */
package com.fenvolia.autoyoutube.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.VideoApiFixture;
import com.fenvolia.autoyoutube.activity.ActivityConfigSearch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActionTest {
	@Rule
	public VideoApiFixture api = new VideoApiFixture();

	/** Sets up a search in its screen as a user does and returns what the screen hands back to Tasker. */
	private Intent configure(String query, String order) {
		// Opens as a new setup, with no saved bundle or blurb.
		ActivityConfigSearch screen = TaskerHost.edit(ActivityConfigSearch.class, TaskerHost.ACTION_EDIT_SETTING, null, null).get();
		TaskerHost.set(screen, java.util.Map.of("Query", query, "Order", order));
		return TaskerHost.accept(screen);
	}

	@Test
	public void configuredSearchFiresAndReturnsResultVariables() {
		api.signIn();
		Intent result = configure("pasta", "viewCount");
		assertTrue(result.getStringExtra(TaskerHost.EXTRA_BLURB).contains("pasta"));

		TaskerHost.Fired fired = TaskerHost.fire(result.getBundleExtra(TaskerHost.EXTRA_BUNDLE));

		// Receiver code 3 and RESULT_OK are required; the result variables are numbered from 1,
		// while %aybaseurl is set once.
		assertEquals(3, fired.receiverCode);
		assertEquals(android.app.Activity.RESULT_OK, (int) fired.completionCode);
		assertEquals("http://youtu.be/", fired.get("%aybaseurl"));
		assertEquals("Fifteen minute garlic pasta", fired.get("%aytitle1"));
		assertEquals("wkPasta0001", fired.get("%ayvideoid1"));
		assertNotNull(fired.get("%aydescription1"));
		assertTrue(fired.get("%aythumbnailurl1").startsWith("http"));
		assertNull(fired.get("%err"));
	}

	@Test
	public void searchWithoutSignedInAccountReturnsTheError() {
		// No signIn here, so no account is authorized for the search when it fires.
		Bundle saved = configure("pasta", "relevance").getBundleExtra(TaskerHost.EXTRA_BUNDLE);

		TaskerHost.Fired fired = TaskerHost.fire(saved);

		assertTrue(fired.completionCode != android.app.Activity.RESULT_OK);
		assertNotNull(fired.get("%err"));
		assertNotNull(fired.get("%errmsg"));
		assertNull(fired.get("%aytitle1"));
	}
}
