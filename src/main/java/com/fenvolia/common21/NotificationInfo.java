/*
 * Extracts the reply action from a status-bar notification and sends a text reply through it on
 * API 21 and above. getReply scans the wearable-extender actions for the first one that carries
 * remote inputs and wraps those inputs, the notification extras and the action's PendingIntent in
 * a ReplyInfo. reply then writes the text under a result key, attaches it to a new Intent and
 * fires the PendingIntent. Outcomes come back as ActionFireResult values, not exceptions.
 */
package com.fenvolia.common21;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common8.ReplyInfo;
import com.fenvolia.log.ActivityLogTabs;

import java.util.List;

public class NotificationInfo extends com.fenvolia.common8.NotificationInfo {
    public NotificationInfo(Context context) {
		super(context);
	}

	@TargetApi(21)
	public static ReplyInfo getReply(Context context, StatusBarNotification notification) {
		// Returns null both below API 21 and for a null notification; the reply overload turns
		// that null into a "noargs" failure.
		if (!AndroidVersion.isAtLeast(21) || notification == null) return null;

		try {
			Notification wearNotification = notification.getNotification();
			Notification.WearableExtender extender = new Notification.WearableExtender(wearNotification);
			List<Notification.Action> actions = extender.getActions();

			// Only actions exposed through the WearableExtender are searched. The first action
			// with at least one remote input wins, so later reply actions are ignored.
			for (Notification.Action action : actions) {
				RemoteInput[] remoteInputs = action.getRemoteInputs();

				if (remoteInputs != null && remoteInputs.length > 0) {
					return new ReplyInfo(remoteInputs, wearNotification.extras, action.actionIntent);
				}
			}
			return null;
		} catch (RuntimeException e) {
			ActivityLogTabs.log(context, "Error getting reply info: " + e.toString(), "Notifications");
			return null;
		} catch (Exception e) {
			Util.handleException(context, e);
			return null;
		}
	}

	@TargetApi(21)
	public static ActionFireResult reply(Context context, StatusBarNotification notification, String reply) {
		return reply(context, getReply(context, notification), reply);
	}

	@TargetApi(21)
	public static ActionFireResult reply(Context context, ReplyInfo replyInfo, String reply) {
		ActionFireResult result;
		if (AndroidVersion.isAtLeast(21)) {
			if (replyInfo == null) {
				result = new ActionFireResult(false, "noargs", "Didn't get remote input");
			} else {
				// Only the first remote input's result key gets the text. This mutates the extras
				// Bundle taken from the notification in place.
				replyInfo.extras.putCharSequence(replyInfo.remoteInputs[0].getResultKey(), reply);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RemoteInput.addResultsToIntent(replyInfo.remoteInputs, intent, replyInfo.extras);
				try {
					// A cancelled PendingIntent is reported as a "cancelled" failure rather than
					// thrown.
					replyInfo.pendingIntent.send(context, 0, intent);
					result = new ActionFireResult(true);
				} catch (PendingIntent.CanceledException ex) {
					result = new ActionFireResult(false, "cancelled", "Can't perform Intercepted action. It has been cancelled.");
				}
			}
		} else {
			result = new ActionFireResult(false, "minapi", "You need Lollipop or above to use replies");
		}
		return result;
	}
	
}
