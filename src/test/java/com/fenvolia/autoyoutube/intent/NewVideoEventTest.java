/*
 * Tests the new-video Tasker condition. Two conditions are configured, one for uploads and one for
 * likes. The uploads playlist action is then fired with count 1 and then count 3, after which the
 * app asks Tasker for queries. Each requested id is passed back through TaskerHost.query to see
 * what each condition returns. A second test builds a bare PluginUpdate to check the log line
 * written for an update without a value.
 */
package com.fenvolia.autoyoutube.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.VideoApiFixture;
import com.fenvolia.autoyoutube.activity.ActivityConfigCondition;
import com.fenvolia.common8.PluginUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewVideoEventTest {
	@Rule
	public VideoApiFixture api = new VideoApiFixture();

	@Test
	public void newVideoOfAChosenTypeRaisesTheEventWithItsVariables() {
		api.signIn();
		Bundle uploads = TaskerHost.configure(ActivityConfigCondition.class, TaskerHost.ACTION_EDIT_CONDITION, "config_VideoType", "uploads");
		Bundle likes = TaskerHost.configure(ActivityConfigCondition.class, TaskerHost.ACTION_EDIT_CONDITION, "config_VideoType", "likes");

		PlaylistsAndDetailsTest.playlists("uploads", PlaylistsAndDetailsTest.CHANNEL, "1", "upload");
		// The first fire asks for no query at all.
		assertEquals(0, TaskerHost.requestedQueries().size());
		PlaylistsAndDetailsTest.playlists("uploads", PlaylistsAndDetailsTest.CHANNEL, "3", "upload");
		List<Integer> requested = TaskerHost.requestedQueries();
		// The second fire, with three results instead of one, asks for two queries, one per added
		// video.
		assertEquals(2, requested.size());

		TaskerHost.Fired first = TaskerHost.query(uploads, requested.get(0));
		// For a query with a video, the uploads condition returns 16 together with the video's
		// variables. The likes condition, and a query with no id, return 17 and no video
		// variables.
		assertEquals(16, first.receiverCode);
		assertEquals("wkSoup00003", first.get("%ayvideoid"));
		assertEquals("Tomato soup in one pot", first.get("%aytitle"));
		assertEquals("wkPasta0001", TaskerHost.query(uploads, requested.get(1)).get("%ayvideoid"));

		assertEquals(17, TaskerHost.query(likes, requested.get(0)).receiverCode);
		TaskerHost.Fired noNewVideo = TaskerHost.query(uploads, null);
		assertEquals(17, noNewVideo.receiverCode);
		assertNull(noNewVideo.get("%ayvideoid"));
	}

	@Test
	public void updateWithoutAValueIsLoggedUnderItsOwnClass() {
		List<String> logs = new ArrayList<>();
		// The value passed is null, and the constructor itself writes through insertLog, which is
		// why logs holds a line right after construction.
		PluginUpdate<String> update = new PluginUpdate<String>(RuntimeEnvironment.getApplication(), null, true, false) {
			@Override
			protected Class<?> getActivityConfigClass() {
				return null;
			}

			@Override
			protected void insertLog(String log) {
				logs.add(log);
			}
		};
		// The line names the anonymous subclass rather than PluginUpdate, and nothing appears
		// between the colon and the semicolon for the missing value.
		assertEquals("[New " + update.getClass().getName() + ": ;]", logs.toString());
	}
}
