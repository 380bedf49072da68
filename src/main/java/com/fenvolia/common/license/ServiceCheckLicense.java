/*
 * Sends one in-process broadcast announcing a licence; anything registered for ACTION_LICENSED
 * with LocalBroadcastManager receives it.
 */
package com.fenvolia.common.license;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the app's open screens that a licence was found.
 */
public class ServiceCheckLicense {
	/**
	 * Sender and receivers match only on this string, so changing it disconnects them.
	 */
	public static final String ACTION_LICENSED = "islicensed";

	/**
	 * Local only: screens listening for "islicensed" (e.g. BillingPreferenceActivity) drop their
	 * purchase entries.
	 */
	public static void sendLicensedBroadcast(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LICENSED));
	}
}
