/*
 * Builds one broadcast per message from ACTION_MESSAGE, with the message text and the sending
 * app's package name as extras, sent only to PACKAGE_NAME.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

/**
 * Sends messages to the AutoApps app as broadcasts addressed to its package only. Without AutoApps
 * installed nothing receives them.
 */
public class AutoAppsSender {
	public static final String PACKAGE_NAME = "com.fenvolia.autoapps";
	public static final String ACTION_MESSAGE = PACKAGE_NAME + ".action.MESSAGE";
	public static final String EXTRA_MESSAGE = PACKAGE_NAME + ".extra.MESSAGE";
	public static final String EXTRA_SENDER = PACKAGE_NAME + ".extra.SENDER";

	private final Context context;

	public AutoAppsSender(Context context) {
		this.context = context;
	}

	public void send(AutoAppsMessage message) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(PACKAGE_NAME);
		intent.putExtra(EXTRA_MESSAGE, message.getMessage());
		// EXTRA_SENDER carries the calling app's own package name, so the receiver can tell which
		// app sent the message.
		intent.putExtra(EXTRA_SENDER, context.getPackageName());
		context.sendBroadcast(intent);
	}
}
