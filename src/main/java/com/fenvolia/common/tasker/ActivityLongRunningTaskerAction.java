/*
 * Transparent host activity for a plugin action that needs an activity. onCreate builds the plugin
 * intent from the launching intent using the subclass's factory, attaches a callback and fires the
 * action. When a result arrives, either through that callback or from a thrown exception,
 * signalFinish closes the activity and hands the result to ServiceLongRunningTaskerAction. Resume
 * events and activity results are forwarded to the plugin intent, and the saved-state flag keeps a
 * recreated activity from firing the action twice.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common8.AndroidVersion;

public abstract class ActivityLongRunningTaskerAction extends Activity {
	private Intent originalIntent;
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;
	protected IntentTaskerActionPlugin instantiateTaskerIntent(Intent intent) {
		return (IntentTaskerActionPlugin) getIntentFactoryNotNull().get(intent);
	}
	/**
	 * Creates the factory on first use and keeps it for the life of the activity.
	 */
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
		if (factory==null)
			factory=getIntentFactory(this);
		return factory;
	}
	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);
	protected IntentTaskerActionPlugin taskerIntent;
	protected Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Removes window dimming on version 16 and up, so the screen behind the activity is not
		// darkened.
		if (AndroidVersion.isAtLeast(16)) {
			getWindow().setDimAmount(0);
		}
		originalIntent = getIntent();
		taskerIntent = instantiateTaskerIntent(originalIntent);
		ResultCallback<ActionFireResult> callback = new ResultCallback<ActionFireResult>() {
			@Override
			public void run(ActionFireResult result) {
				signalFinish(taskerIntent, result);
			}
		};
		
		
		// The flag exists only after onSaveInstanceState has stored it, so a recreated activity
		// just reattaches the callback to the new plugin intent and waits for its result.
		boolean alreadyDone = savedInstanceState!=null?savedInstanceState.getBoolean(hasDoneAction):false;
		
		if (alreadyDone) {
			taskerIntent.setCallback(callback);
			return;
		}
		try {
			taskerIntent.setCallback(callback);
			taskerIntent.fireBase(callback);
		} catch (Exception e) {
			notifyException(e);
			signalFinish(taskerIntent, new ActionFireResult(false) );
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		taskerIntent.onActivityResume();
	}

	protected void notifyException(Exception e) {
		Util.reportException(context, e);
	}
	/**
	 * Finishes the activity first, then tells the service the result.
	 */
	protected void signalFinish(IntentTaskerActionPlugin intent, ActionFireResult result) {
		finish();
		ServiceLongRunningTaskerAction.signalFinish(context, intent, result);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		taskerIntent.onActivityResult(requestCode, resultCode, data);
	}
	
	private static final String hasDoneAction = "HAS_DONE_ACTION";
	/**
	 * Always stores true: any saved state means the action has already been fired.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(hasDoneAction, true);
	}
}
