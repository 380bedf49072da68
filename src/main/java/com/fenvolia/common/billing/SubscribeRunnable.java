/*
 * Offers the new-releases feed address through a two-choice dialog: one action opens it with an
 * ACTION_VIEW intent, the other copies it to the clipboard and shows a confirmation message.
 */
package com.fenvolia.common.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.DialogTwoChoices;

class SubscribeRunnable implements Runnable {
	/**
	 * Serves as the Context for the dialog and the message, and is also used to start the viewer
	 * and to reach the clipboard service.
	 */
	final BillingPreferenceActivity activity;

	SubscribeRunnable(BillingPreferenceActivity billingPreferenceActivity) {
		this.activity = billingPreferenceActivity;
	}

	@Override
	public void run() {
		DialogTwoChoices.show(this.activity.context, "How to Subscribe", "Would you like to open the RSS Feed directly or copy it to your clipboard?", "Open","Copy", new Runnable() {
			@Override
			public void run() {
				SubscribeRunnable.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BillingPreferenceActivity.NEW_RELEASES_FEED)));
			}
		}, new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Uses the legacy android.text ClipboardManager, whose setText is deprecated,
				// hence the suppression above.
				ClipboardManager cm = (ClipboardManager)SubscribeRunnable.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(BillingPreferenceActivity.NEW_RELEASES_FEED);
				Util.showMessage(SubscribeRunnable.this.activity.context, "Feed URL copied\n\nPaste it in your favourite RSS Reader.", AppResources.Drawables.ic_launcher);
			}
		});
	}
}
