/*
 * The constructor only hands the Context on to IntentTaskerPluginFactory; subclasses supply the
 * condition and event plug-ins.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Factory of an app's condition and event plug-ins; its get(Intent) picks the plug-in by the intent's type.
 */
public abstract class IntentTaskerConditionPluginFactory extends IntentTaskerPluginFactory {
	public IntentTaskerConditionPluginFactory(Context context) {
		super(context);
	}
}
