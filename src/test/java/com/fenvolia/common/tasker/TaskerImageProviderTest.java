/*
 * Stores a small solid red bitmap through TaskerImageProvider.addImage and checks three things: it
 * lands at the path getImagePath computes for the same arguments, it counts as persisted, and it
 * reads back through getImageBase64 as a PNG of the same size and colour.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.fenvolia.autoyoutube.TaskerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskerImageProviderTest {
	@Test
	public void addedImageIsServedBackAsThePngItWasStoredAs() {
		Context context = TaskerHost.app();
		Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);

		String path = TaskerImageProvider.addImage(context, "icon", 3, false, icon, "red");

		assertEquals(TaskerImageProvider.getImagePath(context, "icon", 3, "red"), path);
		assertTrue(TaskerImageProvider.imageAlreadyPersisted(context, "icon", 3, "red"));
		byte[] png = Base64.decode(TaskerImageProvider.getImageBase64(context, "file://" + path), Base64.DEFAULT);
		Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(4, served.getWidth());
		assertEquals(Color.RED, served.getPixel(2, 1));
	}
}
