/*
 * Receives Tasker's fire broadcast, builds the plugin object for it and runs the action in one of
 * three ways: by starting a long-running service, by starting a long-running activity, or by
 * firing directly in the receiver. For ordered broadcasts the result code and variables go back to
 * Tasker, at once when fireBase returns a result and through a callback otherwise; every path ends
 * with finishAsync. Tracking records each run under the label direct, activity or service.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvolia.tracking.Tracking;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common8.NotificationInfo;

public abstract class BroadcastReceiverFire extends BroadcastReceiverTasker<IntentTaskerActionPlugin> {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		Log.v("TaskerPlugin", "Receiving Start: " + intent.getStringExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT"));
		// A null object means the intent could not be turned into a plugin action, so the receiver
		// just finishes.
		final IntentTaskerActionPlugin taskerIntent = (IntentTaskerActionPlugin) getIntentFactoryNotNull().get(intent,false, false);
		if (taskerIntent == null) {
			finishAsync();
			return;
		}
		final Class<?>longRunningServiceClass = taskerIntent.getLongRunningServiceClass();
		
		// An ordered broadcast means Tasker waits for a result code from this receiver.
		if (isOrderedBroadcast()){
			if (taskerIntent.isLongRunning()){
				// For long-running actions the result code is set to 3 before the service or
				// activity starts, and the receiver then finishes at once.
				setResultCodeAsync(3);
				final Class<?> longRunningActivityClass = taskerIntent.getLongRunningActivityClass();
				// A service class takes priority; the activity starts only when no service class
				// is given.
				if (longRunningServiceClass != null){
					startLongRunningService(context, intent, longRunningServiceClass);
					trackService(context, taskerIntent);
				}
				else { 
					intent.setClass(context, longRunningActivityClass);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					trackActivity(context, taskerIntent);
				}
				finishAsync();
			}else{
				trackDirect(context, taskerIntent);
				// A non-null result means the action finished synchronously; null means it will
				// report through the callback, which then sets the variables and the code and
				// finishes.
				ActionFireResult fireResult = taskerIntent.fireBase();
				if (fireResult != null){
					int resultCode = fireResult.getFinishResultCode();
					setVars(context, taskerIntent);
					setResultCodeAsync(resultCode);
					finishAsync();					
				}else{
					taskerIntent.fireBase(new ResultCallback<ActionFireResult>() {
						
						@Override
						public void run(ActionFireResult result) {
							int resultCode = result.getFinishResultCode();
							setVars(context, taskerIntent);
							setResultCodeAsync(resultCode);
							finishAsync();	
						}
					});
				}
			}
		}else{
			// An unordered broadcast can send no result back, so actions that state a minimum
			// timeout are not run and the user is told to raise it. The seconds shown use integer
			// division, so 30000 gives 30 and 1500 gives 1.
			int minimumOrderedBroadcastTimeout = taskerIntent.getMinimumOrderedBroadcastTimeout();
			// -1000 means no minimum timeout is required
			if (minimumOrderedBroadcastTimeout != -1000){
				new NotificationInfo(context)
					.setTitle("Can't run " + context.getString(AppResources.StringIds.app_name) + " action")
					.setText("Please set timeout to more than " + minimumOrderedBroadcastTimeout/1000 + " seconds in the Tasker configuration.")
					.notifyAutomaticType();
				finishAsync();
			}
			else if (taskerIntent.isLongRunning()){
				setResultCodeAsync(3);
				final Class<?> longRunningActivityClass = taskerIntent.getLongRunningActivityClass();
				if (longRunningServiceClass != null){
					startLongRunningService(context, intent, longRunningServiceClass);
					trackService(context, taskerIntent);
				}
				else { 
					intent.setClass(context, longRunningActivityClass);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					trackActivity(context, taskerIntent);
				}
				finishAsync();
			}else{
				trackDirect(context, taskerIntent);
				// The result is ignored because nothing can receive it, and the receiver finishes
				// without waiting for it.
				taskerIntent.fireBase(new ResultCallback<ActionFireResult>() {
					@Override
					public void run(ActionFireResult result) {
					}
				});
				finishAsync();
			}
		}		
	}

	public void trackDirect(Context context, IntentTaskerActionPlugin taskerIntent) {
		Tracking.track(context,this,taskerIntent,"direct");
	}
	public void trackActivity(Context context, IntentTaskerActionPlugin taskerIntent) {
		Tracking.track(context,this,taskerIntent,"activity");
	}
	public void trackService(Context context, IntentTaskerActionPlugin taskerIntent) {
		Tracking.track(context,this,taskerIntent,"service");
	}
	@TargetApi(26)
	public void startLongRunningService(final Context context,
			final Intent intent, final Class<?> longRunningServiceClass) {
		// The Tasker intent keeps its extras and is redirected to the service class, which builds
		// its plugin object from them.
		intent.setClass(context, longRunningServiceClass);
		// From API 26 the service is started as a foreground service, which is why
		// BackgroundServiceBase enters the foreground on every start.
		if (AndroidVersion.isAtLeast(26)) {
			context.startForegroundService(intent);
		}else{			
			context.startService(intent);
		}
	}
	

}
