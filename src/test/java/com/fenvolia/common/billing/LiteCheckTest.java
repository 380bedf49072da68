/*
 * Checks the licence behaviour of a config screen opened as for an edit action. With no purchase,
 * the screen shows an ad banner and a chain of dialogs that ends by starting the purchase screen.
 * With a "full" purchase recorded through IabHelper, it shows neither and returns its bundle.
 * Purchases are static state, so the @After method clears them between tests.
 */
package com.fenvolia.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.activity.ActivityConfigPlaylists;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The config screens' licence check: lite users get the ads and the unlock prompt, a purchase removes both. */
@RunWith(RobolectricTestRunner.class)
public class LiteCheckTest {
	@After
	public void clearPurchases() {
		IabHelper.clearPurchases();
	}

	/** Whether the ads stand-in's banner is in the screen. */
	static boolean showsBanner(View view) {
		if (view instanceof AdView) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsBanner(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static ActivityConfigPlaylists openScreen() {
		return TaskerHost.edit(ActivityConfigPlaylists.class, TaskerHost.ACTION_EDIT_SETTING, null, null).get();
	}

	private static AlertDialog latestShowing() {
		// Drains the main looper first, so a dialog posted by the last click is already the latest
		// one. Fails unless that dialog is actually showing.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return (AlertDialog) dialog;
	}

	@Test
	public void liteUserSeesTheAdsThenTheUnlockPromptWhichLeadsToThePurchase() {
		ActivityConfigPlaylists screen = openScreen();
		assertTrue(showsBanner(screen.getWindow().getDecorView()));
		AlertDialog ads = latestShowing();
		assertEquals("Lite Version", shadowOf(ads).getTitle().toString());

		// Each positive button leads on: Lite Version, then Unlock, then the full-version prompt.
		// That prompt's positive button starts the purchase screen while the config screen stays
		// open.
		ads.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog unlock = latestShowing();
		assertEquals("Unlock", shadowOf(unlock).getTitle().toString());
		assertEquals("Unlock app now?", shadowOf(unlock).getMessage().toString());

		unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog fullVersion = latestShowing();
		assertEquals("Get full version now to disable these ads?", shadowOf(fullVersion).getMessage().toString());
		fullVersion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityBuyFullVersion.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void purchasedFullVersionHasNoAdsUntilThePurchaseIsGone() {
		IabHelper.addPurchase("full");
		ActivityConfigPlaylists screen = openScreen();
		shadowOf(Looper.getMainLooper()).idle();
		// With the purchase present no dialog was created at all, so the latest dialog is null
		// rather than a hidden one.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(showsBanner(screen.getWindow().getDecorView()));
		assertNotNull(TaskerHost.accept(screen).getBundleExtra(TaskerHost.EXTRA_BUNDLE));

		// Clearing the purchase between two openings shows that each newly opened screen checks
		// the licence again.
		IabHelper.clearPurchases();
		ActivityConfigPlaylists lite = openScreen();
		assertEquals("Lite Version", shadowOf(latestShowing()).getTitle().toString());
		assertTrue(showsBanner(lite.getWindow().getDecorView()));
	}
}
