/*
 * Base for started services that may promote themselves to the foreground. Each start command
 * checks isForegroundOn and, if it holds, posts an ongoing low-importance notification built from
 * the subclass's title and text. Destroying the service removes that notification, and the service
 * can never be bound.
 */
package com.fenvolia.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fenvolia.common.R;

/**
 * A started service that, while isForegroundOn, runs in the foreground with a notification made
 * of getServiceTitle and getNotificationText.
 */
public abstract class BaseService extends Service {
	/**
	 * Serves as both the id and the visible name of the notification channel.
	 */
	private static final String CHANNEL_ID = "Background Services";

	public abstract boolean isForegroundOn(Context context);

	protected abstract String getNotificationText();

	protected abstract String getServiceTitle();

	protected int getNotificationId() {
		// Derived from the class name, so a subclass always reuses the same id and a repeated
		// start replaces its notification instead of adding another.
		return getClass().getName().hashCode();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isForegroundOn(this)) {
			// Checked on every start, so switching the setting on takes effect at the next start
			// command; switching it off does not leave the foreground here.
			startForeground(getNotificationId(), createNotification());
		}
		// The system does not recreate the service after killing it unless new start requests are
		// pending.
		return START_NOT_STICKY;
	}

	private Notification createNotification() {
		Notification.Builder builder = new Notification.Builder(this);
		// From API 26 a notification needs a channel; creating an existing channel again with the
		// same values changes nothing, so doing it on every start is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(CHANNEL_ID);
		}
		return builder.setContentTitle(getServiceTitle())
				.setContentText(getNotificationText())
				.setSmallIcon(R.drawable.ic_launcher)
				.setOngoing(true)
				.build();
	}

	@Override
	public void onDestroy() {
		// true also removes the notification posted by startForeground.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}
}
