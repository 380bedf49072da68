/*
 * Runs a long-lived Tasker action as a foreground service. onStartCommand turns each incoming
 * intent into a plugin object via setTaskerIntents, then does one of three things: it stops on the
 * STOP action, starts the action on first start (wake lock, notification, status broadcast, fire),
 * or hands the intent to the action that is already running. The plugin object and this service
 * point at each other, so the plugin can change the foreground notification through
 * updateForegroundNotification. Running state is kept in a boolean preference per concrete service
 * class and announced with a local broadcast on start and on destroy. onDestroy runs any destroy
 * action and releases the wake lock.
 */
package com.fenvolia.common.tasker;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.FileUtil;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common8.NotificationInfo;

public abstract class BackgroundServiceBase extends ServiceLongRunningTaskerAction {
	// The action IntentBackgroundServiceBase.stopService sends.
	public static final String STOP = "com.fenvolia.common.tasker.STOP";
	/**
	 * Plugin object for the latest start intent; it is reused across starts while incoming intents
	 * are of the same type, and it is passed to the destroy action's result callback.
	 */
	private IntentTaskerActionPlugin taskerIntent;
	/**
	 * Same object as taskerIntent, cast to the background-service type; setTaskerIntents sets it
	 * before the start path uses it.
	 */
	IntentBackgroundServiceBase taskerIntentBackground=null;
	

	
	private static void setServiceStatusPref(android.content.Context context,Class<?> clazz,boolean status) {
		Prefs.setBoolean(context, getServiceStatusPref(clazz), status);
	}
	/**
	 * Returns the stored running flag as the string "true" or "false"; the key is "servicestatus"
	 * followed by the class's full name, so each subclass keeps its own flag.
	 */
	public static String getServiceStatusPref(android.content.Context context,Class<?> clazz) {
		return Prefs.getBoolean(context, getServiceStatusPref(clazz))?"true":"false";
	}
	private static String getServiceStatusPref(Class<?> c) {
		return "servicestatus" + c.getName();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification and broadcast helpers use the context field, so it must be set before
		// any of them run.
		context = this;
		
		if (intent != null){
			// From API 26 the fire receiver starts this service with startForegroundService, so it
			// must enter the foreground on every start, stopping ones included, even without a
			// persistent notification.
			NotificationInfo.startForegroundServiceIfNeeded(this, "Tasker Action", null);
			// A STOP intent, which tapping the notification sends, ends the service, and onDestroy
			// then does the cleanup.
			if (intent != null && intent.getAction() != null  && intent.getAction().equals(STOP)){
				stopSelf();
			}else{
				setTaskerIntents(intent);
				// This runs for every non-stop intent, including ones that then only stop the
				// service.
				taskerIntentBackground.doAlwaysOnIntentReceived();
				if (!taskerIntentBackground.isStarting()){
					stopSelf();
					return START_STICKY;
				}
				// A null wake lock marks the first start of this service instance, so this branch
				// sets everything up and fires the action; later starts while running take the
				// branch below.
				if (intent != null  && this.wl == null){
		            PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		            if (this.wl == null || !this.wl.isHeld()){
		                this.wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, taskerIntentBackground.getDefaultNotificationTitle() + "Wakelock");
		                // The wake lock object is always created, but it is acquired only when
		                // useWakeLock allows; onDestroy releases it only if it is held.
		                if (useWakeLock(taskerIntentBackground))
		                        this.wl.acquire();
		            }
		            createNotificationIfNeeded(flags);
		            
					taskerIntentBackground.insertLogBackgroundService("Service started");
					notifyBackgroundServiceChanged(true);
					fireTaskerIntent(taskerIntent);
					return START_STICKY;
				}
				// Service already running: the notification is rebuilt from the new settings and
				// the plugin decides how to handle a repeat fire.
				if (intent != null && taskerIntentBackground != null){
					createNotificationIfNeeded(flags);
					taskerIntentBackground.fireWhenAlreadyRunningBase(getResultCallback(taskerIntent));
					return START_STICKY;
				}
			}
		}
		return START_STICKY;
	}
	/**
	 * Subclasses can override this to decide on the wake lock apart from the plugin's setting.
	 */
	protected boolean useWakeLock(IntentBackgroundServiceBase fireIntent) {
		return fireIntent.getUseWakelock();
	}
	private boolean hasForegroundNotification = false;
	private NotificationCompat.Builder builder;
	/**
	 * Builds the notification and puts the service in the foreground with it, unless a plugin
	 * intent is set and asks for no persistent notification; with no plugin intent the default
	 * title, text and icon are used.
	 */
	public void createNotificationIfNeeded(int flags) {
		boolean showNotification = true;
		String notificationTitle = null;
		String notificationText = null;
		// The channel that startForegroundServiceIfNeeded created; from API 26 a notification needs one.
		builder = new NotificationCompat.Builder(context, "background_service");			
		if (taskerIntent != null) {
			if (taskerIntentBackground.getPersistentNotification()) {
				notificationTitle = taskerIntentBackground.getNotificationTitle();
				notificationText = taskerIntentBackground.getNotificationText();
				String iconPath = taskerIntentBackground.getNotificationIcon();
				Bitmap iconBitmap = null;
				// A null or empty icon path falls back to the plugin's default icon resource.
				if (iconPath != null && !iconPath.equals("")){
					iconBitmap = FileUtil.loadBitmap(iconPath);
				}else{
					iconBitmap = FileUtil.loadBitmapResource(BackgroundServiceBase.this, taskerIntentBackground.getDefaultNotificationIcon());
					builder.setLargeIcon(iconBitmap);
				}
				builder.setLargeIcon(iconBitmap);
				// LED lights are set only when a color is configured.
				if (taskerIntentBackground.getLedColor() != null)
					builder.setLights(taskerIntentBackground.getLedColorInt(), taskerIntentBackground.getLedOnInt(), taskerIntentBackground.getLedOffInt());
			}else{
				notificationTitle = null;
				showNotification = false;
			}
		}
		
		if (showNotification){
			Intent notIntent = new Intent(context, this.getClass());
			notIntent.setAction(STOP);			
			// The flags given to onStartCommand are passed on as the PendingIntent flags, with
			// request code 1.
			PendingIntent pIntent = PendingIntent.getService(context, 1,  notIntent, flags);
			builder.setContentIntent(pIntent);
			String titleToShow = notificationTitle != null?notificationTitle : taskerIntentBackground.getDefaultNotificationTitle();				
			String textToShow = notificationText != null?notificationText  : taskerIntentBackground.getDefaultNotificationText();	
			builder.setSmallIcon(taskerIntentBackground.getDefaultNotificationIcon()).setContentTitle(titleToShow).setContentText(textToShow);
			
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
			Notification notification = builder.build();
			// Entering the foreground sets hasForegroundNotification, which
			// updateForegroundNotification requires.
			startForeground(getForegroundId(), notification);		 
			hasForegroundNotification = true;
		}		
	}
	/**
	 * Rebuilds the last built notification with a new title or text, and a null argument keeps the
	 * current value. Reposting under the same id replaces the shown notification; nothing happens
	 * if no foreground notification was posted.
	 */
	public void updateForegroundNotification(String text, String extraText){
		if (!hasForegroundNotification)
			return;
		if (text != null)
			builder.setContentTitle(text);
		if (extraText != null)
			builder.setContentText(extraText);
		Notification notification = builder.build();
		startForeground(getForegroundId(), notification);
	}	
	
	@Override
	protected boolean shouldStopOnSignalFinish() {
		return false;
	}
	
	public void setTaskerIntents(Intent intent) {			
		// A new plugin object is built when there is none or the intent is of another type.
		// Otherwise the existing object takes the new extras and the new completion intent, so the
		// result goes back for this request.
		if (taskerIntent == null || !IntentTaskerPlugin.isOfType(context, intent, taskerIntent.getClass()))
			taskerIntent = (IntentTaskerActionPlugin) getIntentFactoryNotNull().get(intent);
		else{		
			taskerIntent.setExtraBundle(intent);				
			taskerIntent.originalIntent.putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", TaskerPlugin.Setting.getExtraCompletionIntent(intent));
		}
		taskerIntentBackground = (IntentBackgroundServiceBase) taskerIntent;		
		taskerIntentBackground.setBackgroundServiceBase(this);		
		// A destroy action is only replaced, never cleared, so a later intent without one keeps
		// the earlier action.
		if (taskerIntentBackground.getDestroyAction() != null){
			taskerIntentDestroyAction = taskerIntentBackground.getDestroyAction();
		}
	}
	/**
	 * Sends a local broadcast on the plugin's notifier action, then stores the running flag that
	 * getServiceStatusPref reads.
	 */
	private void notifyBackgroundServiceChanged(boolean running) {
		if (taskerIntentBackground != null) {
			Intent statusIntent = new Intent(taskerIntentBackground.getNotifierAction());					
			LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
		}		
		setServiceStatusPref( context, this.getClass(), running);
	}

	/**
	 * Null until the first start; while it is set, onStartCommand treats the action as already
	 * running.
	 */
	PowerManager.WakeLock wl;
	/**
	 * The id is derived from the default title, so every post and update from this service uses
	 * the same id.
	 */
	private int getForegroundId() {
		String id = taskerIntentBackground.getDefaultNotificationTitle() + "Foreground";
		return id.hashCode();
	}
	private ResultCallback<ResultCallback<ActionFireResult>> taskerIntentDestroyAction=null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The destroy action runs first, while the notification and wake lock are still in place.
		if (taskerIntentDestroyAction != null)
			taskerIntentDestroyAction.run(getResultCallback(taskerIntent));
		stopForeground(true);	
		if (wl != null) {
            if (wl.isHeld()){
                    wl.release();
                    taskerIntentBackground.insertLogBackgroundService("Wakelock Released");
            }
            wl = null;                        
		}
		notifyBackgroundServiceChanged(false);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
