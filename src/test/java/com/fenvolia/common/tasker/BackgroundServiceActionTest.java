/*
 * Assembles a whole background-service plug-in from the library's base classes: action, factory,
 * service, config screen and fire receiver. It checks that a fired action starts the service in
 * the foreground and that a second fire stops it. The chain runs as the host runs it: the config
 * screen produces a bundle, fire() broadcasts that bundle to the registered receiver, and the
 * service start the receiver requested is fed to a Robolectric service controller. The service's
 * status preference must read "true" while it runs and "false" once it is destroyed.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.common.callbacks.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceActionTest {
	/** A plug-in's background-service action (this app offers none), its service and its screen. */
	public static class RecorderAction extends IntentBackgroundServiceBase {
		public RecorderAction(Context context, Intent intent) {
			super(context, intent);
		}

		@Override
		public ActionFireResult fire() {
			return new ActionFireResult(true);
		}

		@Override
		public Class<?> getLongRunningServiceClass() {
			return RecorderService.class;
		}

		@Override
		protected Class<?> getConfigActivity() {
			return RecorderConfig.class;
		}

		@Override
		protected String getDefaultNotificationText() {
			return "Running";
		}

		@Override
		protected String getDefaultNotificationTitle() {
			return "Recorder";
		}

		@Override
		protected int getDefaultNotificationIcon() {
			return android.R.drawable.ic_media_play;
		}

		@Override
		protected String getNotifierAction() {
			return "recorder.CHANGED";
		}

		@Override
		public void fireWhenAlreadyRunning(ResultCallback<ActionFireResult> result) {
			// Firing while the service already runs reports success without doing anything more.
			result.run(new ActionFireResult(true));
		}

		@Override
		public ResultCallback<ResultCallback<ActionFireResult>> getDestroyAction() {
			return null;
		}

		@Override
		public String getServiceName() {
			return "Recorder";
		}

		@Override
		protected void insertLogBackgroundService(String text) {
		}
	}

	public static class RecorderFactory extends IntentTaskerActionPluginFactory {
		public RecorderFactory(Context context) {
			super(context);
		}

		@Override
		public IntentTaskerPlugin get(Intent intent) {
			// Every intent becomes a RecorderAction, so the service and the receiver both handle
			// this one action type.
			return new RecorderAction(context, intent);
		}
	}

	public static class RecorderService extends BackgroundServiceBase {
		@Override
		protected IntentTaskerPluginFactory getIntentFactory(Context c) {
			return new RecorderFactory(c);
		}

		@Override
		protected void notifyException(Exception e) {
		}
	}

	public static class RecorderConfig extends ActivityConfigBackgroundServiceBase<RecorderAction> {
		@Override
		protected RecorderAction instantiateTaskerIntent(Intent intent) {
			return new RecorderAction(this, intent);
		}

		@Override
		protected String getIconTempFileName() {
			return "recorder_icon";
		}

		@Override
		protected void insertLogSystem(String message) {
		}

		@Override
		protected String getServiceName() {
			return "Recorder";
		}
	}

	/** The plug-in's fire receiver, beside this app's. */
	public static class RecorderFireReceiver extends BroadcastReceiverFire {
		@Override
		protected IntentTaskerPluginFactory getIntentFactory(Context context) {
			return new RecorderFactory(context);
		}
	}

	@Test
	public void firedActionStartsItsServiceAndStopsIt() {
		// Two bundles: one switches the service on with a titled persistent notification, the
		// other switches it off.
		Bundle start = configure(true, true);
		Bundle stop = configure(false, false);
		// Registered on the app context for the fire action. RECEIVER_EXPORTED is the flag newer
		// platform versions require for receivers registered at run time.
		TaskerHost.app().registerReceiver(new RecorderFireReceiver(), new IntentFilter(TaskerHost.ACTION_FIRE_SETTING), Context.RECEIVER_EXPORTED);

		// The service is built from the intent the receiver asked to start and is given flags 0
		// and start id 1.
		ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class, fire(start)).create().startCommand(0, 1);

		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// The title typed on the config screen must reach the foreground notification, and that
		// notification's channel must exist in the NotificationManager.
		assertEquals("On air", notification.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(TaskerHost.app().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
		assertEquals("true", BackgroundServiceBase.getServiceStatusPref(TaskerHost.app(), RecorderService.class));

		// The off bundle arrives as a second start command with id 2, after which the service must
		// stop itself. The status only turns "false" after the destroy that follows.
		service.withIntent(fire(stop)).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertEquals("false", BackgroundServiceBase.getServiceStatusPref(TaskerHost.app(), RecorderService.class));
	}

	/** From API 26 the fire receiver uses startForegroundService, which the service must answer with startForeground. */
	@Test
	public void serviceEntersTheForegroundWithoutItsNotificationAndWhenItOnlyStops() {
		TaskerHost.app().registerReceiver(new RecorderFireReceiver(), new IntentFilter(TaskerHost.ACTION_FIRE_SETTING), Context.RECEIVER_EXPORTED);
		// Neither the on bundle without a notification nor the off bundle may skip
		// startForeground, so each new service must have posted a foreground notification.
		for (Bundle saved : new Bundle[]{configure(true, false), configure(false, false)}) {
			RecorderService service = Robolectric.buildService(RecorderService.class, fire(saved)).create().startCommand(0, 1).get();
			assertNotNull(shadowOf(service).getLastForegroundNotification());
		}
	}

	/** The bundle the screen hands Tasker: the service switched on or off, with or without its titled notification. */
	private static Bundle configure(boolean on, boolean notification) {
		// Opens a new config screen as for an edit action and takes the bundle from its result
		// intent once finishWithTaskerIntent has run.
		RecorderConfig screen = TaskerHost.edit(RecorderConfig.class, TaskerHost.ACTION_EDIT_SETTING, null, null).get();
		userSets((TwoStatePreference) screen.findPreference("config_continuous"), on);
		if (notification) {
			userSets((TwoStatePreference) screen.findPreference("config_PersistentNotification"), true);
			((EditTextPreference) screen.findPreference("config_NotificationTitle")).setText("On air");
		}
		screen.finishWithTaskerIntent();
		return shadowOf(screen).getResultIntent().getBundleExtra(TaskerHost.EXTRA_BUNDLE);
	}

	/** A tap on a check box: its listener first, then the new state. */
	private static void userSets(TwoStatePreference box, boolean checked) {
		Preference.OnPreferenceChangeListener listener = box.getOnPreferenceChangeListener();
		// A listener that returns false vetoes the change, as it would on a real tap. With no
		// listener, the state is set directly.
		if (listener == null || listener.onPreferenceChange(box, checked)) {
			box.setChecked(checked);
		}
	}

	/** Tasker's fire; returns the service start the plug-in asked for. */
	private static Intent fire(Bundle saved) {
		Context app = TaskerHost.app();
		// Sends an ordered broadcast limited to this package and drains the main looper. It then
		// takes the next started service, which is null if the receiver started none.
		app.sendOrderedBroadcast(new Intent(TaskerHost.ACTION_FIRE_SETTING).setPackage(app.getPackageName()).putExtra(TaskerHost.EXTRA_BUNDLE, saved), null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(TaskerHost.app()).getNextStartedService();
	}
}
