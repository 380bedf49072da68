/*
 * Base receiver for plugin broadcasts that, from API 11, keeps the broadcast's result open with
 * goAsync. This lets subclasses set the result code and the variables extra from another thread
 * and then finish. Each async setter writes to the pending result when one exists and otherwise to
 * the receiver's own result. setVars first pushes global variables through Util, then builds a
 * bundle of local variables from the plugin and attaches it to the result extras. The factory
 * getter uses the application context saved in onReceive, so onReceive must run first.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Util;
import com.fenvolia.common.functions.VariableFunction;
import com.fenvolia.common8.AndroidVersion;

import java.util.HashMap;
import java.util.Map;

public abstract class BroadcastReceiverTasker<TIntent extends IntentTaskerPlugin> extends BroadcastReceiver {

	/**
	 * Created lazily by getIntentFactoryNotNull and reused after that.
	 */
	private IntentTaskerPluginFactory<TIntent> factory;
	/**
	 * Stays null below API 11, which sends every setter to the receiver's own result methods.
	 */
	protected PendingResult asyncResult;

	
	/**
	 * Application context saved in onReceive; the factory getter and subclass helpers use it.
	 */
	protected Context context;

	protected abstract IntentTaskerPluginFactory<TIntent> getIntentFactory(Context context);

	@Override
	@TargetApi(11)
	public void onReceive(final Context context, final Intent intent) {
		this.context = context.getApplicationContext();
		// The pending result keeps the broadcast open after onReceive returns, so a result set later
		// (from a thread or a callback) still reaches the sender; finishAsync ends it.
		if (AndroidVersion.isAtLeast(11)) {
			this.asyncResult = goAsync();
		}

	}

	@TargetApi(11)
	public void finishAsync() {
		if (this.asyncResult != null)
			this.asyncResult.finish();
	}

	@TargetApi(11)
	public void setResultCodeAsync(int resultCode) {
		if (this.asyncResult != null)
			this.asyncResult.setResultCode(resultCode);
		else
			setResultCode(resultCode);
	}

	/**
	 * A null bundle leaves the extras untouched. getResultExtras(true) creates the extras bundle
	 * if none exists yet.
	 */
	@TargetApi(11)
	public void setVariableBundleAsync(Bundle varsTasker) {
		if (varsTasker != null)
			if (this.asyncResult != null)
				this.asyncResult
						.getResultExtras(true)
						.putBundle(
								"net.dinglisch.android.tasker.extras.VARIABLES",
								varsTasker);
			else {
				getResultExtras(true).putBundle(
						"net.dinglisch.android.tasker.extras.VARIABLES",
						varsTasker);
			}
	}

	/**
	 * Builds the factory on first call with the saved context, which is null if onReceive has not
	 * run.
	 */
	protected IntentTaskerPluginFactory<TIntent> getIntentFactoryNotNull() {
		if (this.factory == null)
			this.factory = getIntentFactory(this.context);
		return this.factory;
	}

	@TargetApi(11)
	public void setVars(Context context, IntentTaskerPlugin taskerIntent) {
		updateGlobalVars(context, taskerIntent);
		setVariableBundleAsync(updateTaskerVars(context, taskerIntent));
	}

	/**
	 * Each key is prefixed with "%". Entries with a null value or a null or empty key are skipped
	 * unless addNullVariables is set. A null or empty map, or any exception (which is reported),
	 * gives a null bundle. Example: {"msg":"hi","":"x"} yields only "%msg"="hi".
	 */
	public static Bundle updateTaskerVars(final Context context,
			Intent taskerIntent,
			VariableFunction<Context, Intent, HashMap<String, String>> fillLocalVars, boolean addNullVariables) {
		Bundle varsTasker = null;
		try {
			HashMap<String, String> varsAndValues = fillLocalVars.call(context,
					taskerIntent);
			if (varsAndValues != null && varsAndValues.size() > 0) {
				varsTasker = new Bundle();
				for (Map.Entry<String, String> value : varsAndValues.entrySet()) {
					String key = value.getKey();
					String item = value.getValue();
					if (addNullVariables || (item != null && key != null && !key.equals("")))
						varsTasker.putString("%" + key, item);
				}
			}
		} catch (Exception e) {
			com.fenvolia.common.Util.reportException(context, e);
			varsTasker = null;
		}
		return varsTasker;
	}

	/**
	 * The function ignores its own arguments and reads the enclosing context and plugin instead.
	 */
	protected Bundle updateTaskerVars(final Context context,
			final IntentTaskerPlugin taskerIntent) {
		return updateTaskerVars(context, taskerIntent,
				new VariableFunction<Context, Intent, HashMap<String, String>>() {

					@Override
					public HashMap<String, String> call(Context context1,
							Intent intent) throws Exception {
						return getLocalVarAndValues(context, taskerIntent);
					}

				}, addNullVariables());
	}

	/**
	 * Subclasses override this to keep entries whose key or value is null or empty.
	 */
	protected boolean addNullVariables() {
		return false;
	}

	private void updateGlobalVars(Context context,
			IntentTaskerPlugin taskerIntent) {
		HashMap<String, String> globalVarsAndValues = getGlobalVarAndValues(
				context, taskerIntent);
		if (globalVarsAndValues != null) {
			Util.updateGlobalVars(context, globalVarsAndValues);
		}
	}

	/**
	 * Returns null by default, so updateGlobalVars does nothing unless a subclass overrides this.
	 */
	protected HashMap<String, String> getGlobalVarAndValues(Context context,
			IntentTaskerPlugin taskerIntent) {
		return null;
	}

	private HashMap<String, String> getLocalVarAndValues(Context context,
			IntentTaskerPlugin taskerIntent) {
		HashMap<String, String> varsAndValues = new HashMap<String, String>();
		taskerIntent.fillLocalVarsAndValues(varsAndValues);

		return varsAndValues;
	}

}
