/*
 * Plain holder whose public final fields are set once in the constructor and read directly. The
 * array, bundle and intent are stored as given, so later changes made by the caller show through.
 */
package com.fenvolia.common8;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Bundle;

/**
 * A notification action that takes a reply: its remote inputs, the notification's extras that
 * receive the reply text, and the action's pending intent.
 */
public class ReplyInfo {
	public final RemoteInput[] remoteInputs;
	public final Bundle extras;
	public final PendingIntent pendingIntent;

	public ReplyInfo(RemoteInput[] remoteInputs, Bundle extras, PendingIntent pendingIntent) {
		this.remoteInputs = remoteInputs;
		this.extras = extras;
		this.pendingIntent = pendingIntent;
	}
}
