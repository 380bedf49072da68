/*
 * Gets past the lock screen before sending a pending intent. On API 26 and later with the device
 * locked, it asks KeyguardManager to dismiss the keyguard and sends only on success. Otherwise it
 * sets window flags to show over and dismiss the keyguard and sends at once. Every path ends in
 * finish.
 */
package com.fenvolia.common8.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenvolia.common8.AndroidVersion;

/**
 * Asks the system to unlock the screen, then sends the pending intent given in
 * EXTRA_INTENT_TO_RUN and closes. Nothing is sent when the user cancels the unlock.
 */
public class ActivityRunIntentWithUnlockedScreen extends Activity {
	public static final String EXTRA_INTENT_TO_RUN = "com.fenvolia.EXTRA_INTENT_TO_RUN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// requestDismissKeyguard exists only from API 26, so older versions rely on the window
		// flags instead.
		if (AndroidVersion.isAtLeast(26) && keyguardManager.isKeyguardLocked()) {
			keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
				@Override
				public void onDismissSucceeded() {
					runIntent();
				}

				@Override
				public void onDismissCancelled() {
					finish();
				}

				@Override
				public void onDismissError() {
					finish();
				}
			});
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			runIntent();
		}
	}

	private void runIntent() {
		PendingIntent intentToRun = getIntent().getParcelableExtra(EXTRA_INTENT_TO_RUN);
		try {
			if (intentToRun != null) intentToRun.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		finish();
	}
}
