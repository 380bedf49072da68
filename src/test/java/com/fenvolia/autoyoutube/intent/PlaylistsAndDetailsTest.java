/*
 * Fires the playlists and video-details Tasker actions against the local server with a signed-in
 * account. It checks the numbered and plain variables they return, or %err and %errmsg when they
 * fail. playlists configures the playlist screen through TaskerHost and fires the saved bundle;
 * NewVideoEventTest reuses it along with CHANNEL. A last test calls the duration parser directly.
 */
package com.fenvolia.autoyoutube.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.VideoApiFixture;
import com.fenvolia.autoyoutube.activity.ActivityConfigPlaylists;
import com.fenvolia.autoyoutube.activity.ActivityVideoDetails;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsAndDetailsTest {
	/**
	 * A channel id that exists in the server's data; UCnope is used for one that does not.
	 */
	static final String CHANNEL = "UCweeknightKitchen000001";
	@Rule
	public VideoApiFixture api = new VideoApiFixture();

	@Before
	public void signIn() {
		api.signIn();
	}

	/**
	 * All values are passed as strings, as preferences store them, and activityTypes holds a
	 * single type.
	 */
	static TaskerHost.Fired playlists(String listType, String channel, String count, String activityTypes) {
		return TaskerHost.fire(TaskerHost.configure(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING,
				"config_ListType", listType, "config_ChannelId", channel, "config_NumberOfResults", count,
				"config_ActivityTypes", activityTypes));
	}

	@Test
	public void playlistsReturnsTheListsVideosUpToTheCountAndOnlyChosenActivities() {
		// Count 2 caps the output, so indexes 1 and 2 are set and index 3 is absent.
		TaskerHost.Fired uploads = playlists("uploads", CHANNEL, "2", "upload");
		assertEquals("wkCocktl004", uploads.get("%ayvideoid1"));
		assertEquals("Fifteen minute garlic pasta", uploads.get("%aytitle2"));
		assertNotNull(uploads.get("%aythumbnailurl1"));
		assertNull(uploads.get("%ayvideoid3"));

		// With activities and playlistItem only those entries are kept, so two remain even though
		// four were asked for.
		TaskerHost.Fired activities = playlists("activities", CHANNEL, "4", "playlistItem");
		assertEquals("wkPasta0001", activities.get("%ayvideoid1"));
		assertEquals("wkSoup00003", activities.get("%ayvideoid2"));
		assertNull(activities.get("%ayvideoid3"));
	}

	@Test
	public void playlistsOfAnUnknownChannelReturnsTheError() {
		TaskerHost.Fired fired = playlists("uploads", "UCnope", "2", "upload");
		assertNotNull(fired.get("%err"));
		// The server's message reaches %errmsg word for word, and no video variables are set.
		assertEquals("No channel with the id UCnope", fired.get("%errmsg"));
		assertNull(fired.get("%ayvideoid1"));
	}

	@Test
	public void videoDetailsReturnsTheVideoWithItsDurationOrTheError() {
		TaskerHost.Fired fired = TaskerHost.fire(TaskerHost.configure(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING,
				"config_VideoDetailsId", "wkPasta0001"));
		assertEquals("Fifteen minute garlic pasta", fired.get("%aytitle"));
		// The duration variable is in seconds: PT9M12S gives 9*60+12 = 552.
		assertEquals("552", fired.get("%ayduration"));

		TaskerHost.Fired unknown = TaskerHost.fire(TaskerHost.configure(ActivityVideoDetails.class, TaskerHost.ACTION_EDIT_SETTING,
				"config_VideoDetailsId", "nope"));
		assertNotNull(unknown.get("%err"));
		assertNull(unknown.get("%aytitle"));
	}

	@Test
	public void durationIsReadAsMinutesAndSeconds() {
		Context context = TaskerHost.app();
		IntentVideoDetails details = new IntentVideoDetails(context);
		assertEquals(552, (int) details.getDurationSeconds("PT9M12S"));
		// PT45S has no minutes part and gives 45 seconds.
		assertEquals(45, (int) details.getDurationSeconds("PT45S"));
	}
}
