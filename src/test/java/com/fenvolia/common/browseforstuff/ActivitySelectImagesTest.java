package com.fenvolia.common.browseforstuff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.fenvolia.common.CommonKt;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectImagesTest {
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsAddsAndRemovesPathsAndReturnsTheList() throws Exception {
		ActivitySelectImages screen = Robolectric.buildActivity(ActivitySelectImages.class, CommonKt.intentFor(
				new SelectedImageList(Arrays.asList("/sdcard/a.png", "/sdcard/b.png")), ActivitySelectImages.class)).setup().get();
		idle();
		RecyclerView list = screen.findViewById(R.id.recyclerView);
		assertEquals(2, list.getAdapter().getItemCount());

		screen.getModel().deleteItem(((SelectedImageControl) list.getAdapter()).getItems().get(0));
		idle();
		assertEquals(1, list.getAdapter().getItemCount());
		ArrayList<SelectedImage> more = new ArrayList<>(((SelectedImageControl) list.getAdapter()).getItems());
		more.add(new SelectedImage("/sdcard/c.png", "c"));
		screen.getModel().setItems(more);
		idle();
		assertEquals(2, list.getAdapter().getItemCount());

		screen.findViewById(R.id.buttonDone).performClick();
		idle();
		SelectedImageList back = Util.toObject(shadowOf(screen).getResultIntent(), SelectedImageList.class);
		assertEquals(Arrays.asList("/sdcard/b.png", "/sdcard/c.png"), Arrays.asList(back.get(0).getPath(), back.get(1).getPath()));
	}
}
