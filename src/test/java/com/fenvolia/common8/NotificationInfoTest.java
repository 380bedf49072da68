/*
 * Posts notifications through NotificationInfo's chained setters and notifyAutomaticTypeSync, then
 * reads them back from Robolectric's shadow of the NotificationManager to check which layout the
 * content led to. The cases are big text for long text with actions, big picture for an image
 * file, an expanded list, and one media session shared by two notifications that set action 4.
 * Table layouts from NotificationInfoTable are checked too. Each notification is looked up under
 * the hashCode of the string id it was given. Expanded views are inflated from their RemoteViews
 * and searched with findText.
 */
package com.fenvolia.common8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.service.DeleteImageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same system service the notifications are posted to, whose shadow records everything
	 * that was posted.
	 */
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);

	@Test
	public void longTextIsPostedAsBigTextWithItsActionsOnItsChannel() {
		Intent open = new Intent(app, DeleteImageService.class);
		new NotificationInfo(app)
				.setId("upload")
				.setTitle("Upload failed")
				.setText("The server did not answer in time, retrying later")
				.setAction1(open).setAction1Label("Retry")
				.setAction2(new Intent(open)).setAction2Label("Dismiss")
				.notifyAutomaticTypeSync();

		Notification posted = shadowOf(manager).getNotification("upload".hashCode());
		assertNotNull(posted);
		// EXTRA_TEMPLATE holds the class name of the style that was applied, so this shows
		// BigTextStyle was chosen for the long text.
		assertEquals(Notification.BigTextStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Upload failed", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(2, posted.actions.length);
		assertEquals("Retry", posted.actions[0].title.toString());
		assertEquals("Dismiss", posted.actions[1].title.toString());
		// The shadow exposes the intent wrapped in the action's PendingIntent and whether that
		// PendingIntent was made to start a service.
		ShadowPendingIntent retry = shadowOf(posted.actions[0].actionIntent);
		assertTrue(retry.isServiceIntent());
		assertEquals(open.getComponent(), retry.getSavedIntent().getComponent());
		// The channel that the posted notification names must exist on the manager once it has
		// been posted.
		assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
	}

	@Test
	public void pictureFileIsPostedAsBigPicture() throws Exception {
		File file = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real PNG written to the cache dir gives setPictureUrl a local file that it can
			// decode.
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		new NotificationInfo(app).setId("picture").setTitle("Snapshot").setPictureUrl(file.getPath()).notifyAutomaticTypeSync();

		Notification posted = shadowOf(manager).getNotification("picture".hashCode());
		// The width of 4 pixels shows that the bitmap in EXTRA_PICTURE was decoded from that file.
		Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
		assertNotNull(picture);
		assertEquals(4, picture.getWidth());

		PendingIntent onDelete = PendingIntent.getService(app, 7, new Intent(app, DeleteImageService.class), PendingIntent.FLAG_IMMUTABLE);
		new NotificationInfo(app).setId("picture-delete").setPictureUrl(file.getPath()).setActionDeletePending(onDelete).notifyAutomaticTypeSync();
		// assertSame: the very PendingIntent that was passed in becomes the deleteIntent, not an
		// equal copy.
		assertSame(onDelete, shadowOf(manager).getNotification("picture-delete".hashCode()).deleteIntent);
	}

	@Test
	public void listShowsItsTitleWhenExpanded() {
		new NotificationInfo(app).setId("list").setTitle("Inbox").setTexts(new String[]{"one", "two"}).notifyAutomaticTypeSync();

		Notification posted = shadowOf(manager).getNotification("list".hashCode());
		// recoverBuilder rebuilds a builder from the posted notification, so its expanded view can
		// be inflated and searched for the title and the last line.
		View expanded = Notification.Builder.recoverBuilder(app, posted).createBigContentView().apply(app, new FrameLayout(app));
		assertNotNull(findText(expanded, "Inbox"));
		assertNotNull(findText(expanded, "two"));
	}

	@Test
	public void mediaNotificationsShareOneSession() {
		Intent play = new Intent(app, DeleteImageService.class);
		for (String id : new String[]{"media1", "media2"}) {
			new NotificationInfo(app).setId(id).setTitle(id).setAction4(play).setAction4Label("Play").notifyAutomaticTypeSync();
		}
		// Both notifications carry an equal EXTRA_MEDIA_SESSION token, so one session serves them
		// both.
		assertEquals(shadowOf(manager).getNotification("media1".hashCode()).extras.getParcelable(Notification.EXTRA_MEDIA_SESSION),
				shadowOf(manager).getNotification("media2".hashCode()).extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
	}

	@Test
	public void notificationAndTableReadFromJsonKeepTheirContent() {
		// A round trip through toJson and fromJson keeps the title and the text.
		NotificationInfo back = NotificationInfo.fromJson(app, new NotificationInfo(app).setId("bars-json").setTitle("Json").setText("plain").toJson());
		assertEquals("Json", back.getTitle());
		assertEquals("plain", back.getText());

		NotificationInfoTable.TableInfo table = JsonHelper.getInstance().fromJson(
				"{\"title\":\"Scores\",\"rows\":[{\"cells\":[{\"text\":\"home\"},{\"text\":\"away\"}]}]}",
				NotificationInfoTable.TableInfo.class);
		NotificationInfoTable.getForTable(table).notifyAutomaticTypeSync();

		// The table JSON gives no notificationId and nothing else is posted in this test, so the
		// first notification is the table's.
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Scores", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// bigContentView is the expanded RemoteViews, and applying it inflates real views in which
		// the cells can be searched.
		View expanded = posted.bigContentView.apply(app, new FrameLayout(app));
		assertNotNull(findText(expanded, "home"));
		assertNotNull(findText(expanded, "away"));
	}

	@Test
	public void tableCellsGetTheColumnWidthNotAFixedHeight() {
		NotificationInfoTable.getForTable(new NotificationInfoTable.TableInfo(), 2, new String[]{"a", "b"}, new String[0])
				.notifyAutomaticTypeSync();

		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		View expanded = posted.bigContentView.apply(app, new FrameLayout(app));
		TextView cell = findText(expanded, "a");
		assertNotNull(cell);
		// Each cell takes DEFAULT_COLUMN_WIDTH, cast to int, as its minimum width, and
		// getMaxHeight gives -1 when no maximum height in pixels is set.
		assertEquals((int) NotificationInfoTable.TableInfo.DEFAULT_COLUMN_WIDTH, cell.getMinWidth());
		assertEquals(-1, cell.getMaxHeight());
	}

	@Test
	public void tableWithNoRowsOrAnEmptyFirstRowIsPosted() {
		NotificationInfoTable.getForTable(new NotificationInfoTable.TableInfo(), 2, new String[0], new String[0]).setId("empty-table").notifyAutomaticTypeSync();
		assertNotNull(shadowOf(manager).getNotification("empty-table".hashCode()));

		NotificationInfoTable.TableInfo table = JsonHelper.getInstance().fromJson(
				"{\"notificationId\":\"gap-table\",\"rows\":[{\"cells\":[]},{\"cells\":[{\"text\":\"late\"}]}]}",
				NotificationInfoTable.TableInfo.class);
		NotificationInfoTable.getForTable(table).notifyAutomaticTypeSync();
		Notification posted = shadowOf(manager).getNotification("gap-table".hashCode());
		assertNotNull(findText(posted.bigContentView.apply(app, new FrameLayout(app)), "late"));
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string, or null if
	 * none does; contentEquals compares the CharSequence, so styled text matches too.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
