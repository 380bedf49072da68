/*
 * Runs a Tasker action plugin on a background thread inside a Service and reports the outcome back
 * to Tasker. onStartCommand builds the plugin object from the incoming intent through a factory
 * that the subclass supplies and that is cached on first use, then starts a thread that calls
 * fireTaskerIntent. The plugin either returns a result at once or reports it later through a
 * ResultCallback. Both routes end in signalFinish, which sends Tasker a finish code plus output
 * variables and then stops the service unless a subclass overrides shouldStopOnSignalFinish. A
 * failure while signalling is reported to Tasker once more as an error result.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.VariableFunction;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public abstract class ServiceLongRunningTaskerAction extends Service {
	protected Context context;
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;
	/**
	 * Same as the four-argument form with fromException false, so a failure while signalling gets
	 * one more attempt that reports it as an error.
	 */
	public static void signalFinish(final Context context, final IntentTaskerActionPlugin taskerIntent, final ActionFireResult result){
		signalFinish(context, taskerIntent, result, false);
	}
	/**
	 * Does nothing for a null plugin. fromException is true only for the second attempt made from
	 * the catch below, which stops the retry chain after one step.
	 */
	public static void signalFinish(final Context context, final IntentTaskerActionPlugin taskerIntent, final ActionFireResult result, boolean fromException){
		if (taskerIntent==null) return;
		try {

			// The variable function builds the map handed to Tasker together with the code from
			// result.getFinishResultCode().
			TaskerPlugin.Setting.signalFinish(context, taskerIntent.originalIntent, result.getFinishResultCode(), BroadcastReceiverTasker.updateTaskerVars(context, taskerIntent, new VariableFunction<Context, Intent, HashMap<String, String>>() {
				@Override
				public HashMap<String, String> call(Context context1, Intent intent) throws Exception {
					HashMap<String, String> returnMap = new HashMap<>();

					// On failure, a notification is posted only when the error-notification
					// preference is on, and "errmsg" and "err" are added only when their values
					// are non-null.
					if (!result.success) {
						if (Prefs.getBoolean(context, AppResources.StringIds.config_notify_action_errors)) {
							notifyActionFireResult(context, result);
						}
						if (result.errorMessage!=null)
							returnMap.put("errmsg", result.errorMessage);
						if (result.getErrorCodeInt()!=null)
							returnMap.put("err", result.getErrorCodeInt().toString());
					} else {
						// On success, the plugin writes its own output variables into the map.
						if (taskerIntent != null) {
							taskerIntent.fillLocalVarsAndValues(returnMap);
						}
					}

					return returnMap;
				}
			}, false));
		}
		catch (Exception e){
			// Report the failure once; a failure while reporting is not retried again
			if (!fromException) {
				signalFinish(context, taskerIntent, new ActionFireResult(e), true);
			}
		}
	}


	/**
	 * The notification id comes from errorCode, and the title is the app name followed by " action
	 * error". If the result has both a resolve intent and an action type, that intent becomes the
	 * notification's action. Otherwise the id is replaced by the error message and a "Copy Error"
	 * action copies the message to the clipboard.
	 */
	public static void notifyActionFireResult(Context context, ActionFireResult result) {
		String title = context.getString(AppResources.StringIds.app_name) + " action error";
		NotificationInfo notificationInfo = new NotificationInfo(context).setId(result.errorCode).setTitle(title).setText(result.errorMessage);

		if (result.resolveIntent!=null && result.actionType!=null){
			notificationInfo.setAction(result.resolveIntent).setActionIntentType(result.actionType);
		}
		else{
			notificationInfo.setId(result.errorMessage).setAction1(Util.getCopyToClipboardIntent(title, result.errorMessage, null, false)).setAction1IntentType(NotificationInfo.NotificationInfoActionType.Activity).setAction1Label("Copy Error").setAction1Icon(AppResources.Drawables.ic_content_copy);
		}

		notificationInfo.notifyAutomaticType();
	}
	@Override
	@TargetApi(24)
	public int onStartCommand(Intent intent, int flags, int startId) {
		int startIdSuper = super.onStartCommand(intent, flags, startId);

		// With a null intent no plugin is created and no thread is started, so only the superclass
		// result is returned.
		if (intent != null) {
			// This must be set before getIntentFactoryNotNull, which passes context to
			// getIntentFactory the first time it is called.
			context = this;
			NotificationInfo.startForegroundServiceIfNeeded(this, "Tasker Action", null);
			final IntentTaskerActionPlugin taskerIntent = getIntentFactoryNotNull().get(intent, true, false);

			// The plugin runs off the main thread. An exception goes to notifyException and is
			// then reported to Tasker as a failed result, and by default that also stops the
			// service.
			Thread thread = new Thread(){
				@Override
				public void run(){
					try {
						fireTaskerIntent(taskerIntent);
					} catch (Exception e) {
						notifyException(e);
						signalFinish(taskerIntent, new ActionFireResult(e));
					}
				}
			};
			thread.start();
		}
		return startIdSuper;
	}


	/**
	 * Creates the factory once and reuses it for later start commands. It depends on context
	 * having been set in onStartCommand.
	 */
	protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
		if (factory==null)
			factory=getIntentFactory(context);
		return factory;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context c);



	/**
	 * Signals using the service's own context, then calls stopSelf when shouldStopOnSignalFinish
	 * returns true, which is the default.
	 */
	protected void signalFinish(IntentTaskerActionPlugin taskerIntent, ActionFireResult result) {
		signalFinish( context, taskerIntent, result);
		if (shouldStopOnSignalFinish()){
			stopSelf();
		}
	}

	protected boolean shouldStopOnSignalFinish() {
		return true;
	}

	protected abstract void notifyException(Exception e) ;
	/**
	 * fireBase() with no argument is the synchronous attempt. A non-null result is signalled right
	 * away.
	 */
	public void fireTaskerIntent(IntentTaskerActionPlugin taskerIntent) {
		ActionFireResult actionFireResult = taskerIntent.fireBase();
		// No immediate result: the plugin reports through the callback later
		if (actionFireResult == null) taskerIntent.fireBase(getResultCallback(taskerIntent));
		else{
			signalFinish(taskerIntent, actionFireResult);
		}
	}

	/**
	 * Sends a later result through the same instance signalFinish, so the asynchronous path stops
	 * the service in the same way as the synchronous one.
	 */
	public ResultCallback<ActionFireResult> getResultCallback(final IntentTaskerActionPlugin taskerIntent) {
		return new ResultCallback<ActionFireResult>() {
			@Override
			public void run(ActionFireResult actionFireResult) {
				signalFinish(taskerIntent, actionFireResult);
			}
		};
	}
}
