/*
 * Exercises the image-selection screen with real PNG files written to temporary files, so the
 * previews decode actual pixels. One test adds a fourth image through the add dialog and the file
 * browser, waits for every row to show its decoded bitmap, checks the returned list, then deletes
 * an item. The other test checks that subscriptions kept for the stop phase are disposed when the
 * screen stops after a restart. Background loading is waited out by polling: idle() and
 * waitForValue let time pass between drains of the main looper.
 */
package com.fenvolia.common.browseforstuff;

import static com.fenvolia.autoyoutube.TaskerHost.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.common.CommonKt;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.activity.BrowseForFilesTest;
import com.fenvolia.common.viewmodel.ViewBaseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectImagesTest {
	/**
	 * Allows roughly one second in total, as twenty 50 ms sleeps, and drains the main looper after
	 * each sleep so results posted back from background threads are delivered.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A real 7x5 red PNG. */
	private static String png(String name) throws Exception {
		File file = File.createTempFile("img" + name, ".png");
		// The 7-pixel width is how shownImage tells the loaded image from the placeholder, so it
		// must differ from the placeholder's width.
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** The bitmap the row's preview shows once it is loaded: the placeholder is not 7 pixels wide. */
	private static Bitmap shownImage(RecyclerView list, int row) {
		ImageView preview = list.getChildAt(row).findViewById(R.id.imageViewPreview);
		// Returns null until the loaded bitmap is in place, which keeps waitForValue polling.
		return preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 7
				? ((BitmapDrawable) preview.getDrawable()).getBitmap() : null;
	}

	@Test
	public void addedImagesJoinTheListShowAsImagesAndReturnAndOneIsRemoved() throws Exception {
		BrowseForFilesTest.grantDeclaredPermissions();
		List<String> paths = new ArrayList<>(Arrays.asList(png("a"), png("b"), png("c")));
		ActivitySelectImages screen = Robolectric.buildActivity(ActivitySelectImages.class, CommonKt.intentFor(
				new SelectedImageList(paths), ActivitySelectImages.class)).setup().get();
		idle();
		RecyclerView list = screen.findViewById(R.id.recyclerView);
		assertEquals(3, list.getAdapter().getItemCount());

		screen.getModel().requestAdd();
		// requestAdd shows its dialog asynchronously, and an older dialog may still be the latest,
		// so the test polls until the latest dialog has the browsing title.
		AlertDialog choice = waitForValue(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && "Browsing for files...".equals(String.valueOf(shadowOf(latest).getTitle())) ? latest : null;
		});
		shadowOf(choice).clickOnItem(3); // "files"
		// The new path is appended to the expected list, so the result must hold the three given
		// images followed by the added one, in that order.
		paths.add(png("d"));
		BrowseForFilesTest.answerFilePick(paths.get(3));
		TaskerHost.waitFor(() -> list.getAdapter().getItemCount() == 4);
		assertEquals(4, list.getAdapter().getItemCount());
		for (int row = 0; row < 4; row++) {
			int r = row;
			// A row exists as a child view only once it is laid out, so the child count is checked
			// before the row is read. The pixel at (3, 2) lies inside the 7x5 image and must be
			// red.
			Bitmap shown = waitForValue(() -> list.getChildCount() > r ? shownImage(list, r) : null);
			assertNotNull("row " + row + " shows no loaded image", shown);
			assertEquals(Color.RED, shown.getPixel(3, 2));
		}

		screen.findViewById(R.id.buttonDone).performClick();
		idle();
		// The result intent carries the list as an object, read back with Util.toObject. Its paths
		// must match the expected list in order.
		SelectedImageList back = Util.toObject(shadowOf(screen).getResultIntent(), SelectedImageList.class);
		List<String> returned = new ArrayList<>();
		for (SelectedImage image : back) {
			returned.add(image.getPath());
		}
		assertEquals(paths, returned);

		// Deleting the adapter's first item must leave three rows.
		screen.getModel().deleteItem(((SelectedImageControl) list.getAdapter()).getItems().get(0));
		idle();
		assertEquals(3, list.getAdapter().getItemCount());
	}

	@Test
	public void aScreenStoppedAndStartedAgainKeepsWhatItSubscribesUntilItStopsAgain() throws Exception {
		ActivityController<ActivitySelectImages> screen = Robolectric.buildActivity(ActivitySelectImages.class, CommonKt.intentFor(
				new SelectedImageList(Arrays.asList(png("a"))), ActivitySelectImages.class)).setup();
		// The screen goes through a full stop and restart before the subscription is added, so the
		// check is on the container in use after the second start.
		screen.pause().stop().restart().start().resume();
		// getDisposablesStop is reached by reflection. The subscription added to the container it
		// returns must stay live until the next stop.
		Method stopContainer = ViewBaseImpl.class.getDeclaredMethod("getDisposablesStop");
		stopContainer.setAccessible(true);
		Disposable subscription = Disposables.empty();
		((CompositeDisposable) stopContainer.invoke(screen.get())).add(subscription);
		assertFalse(subscription.isDisposed());

		screen.pause().stop();
		assertTrue(subscription.isDisposed());
	}
}
