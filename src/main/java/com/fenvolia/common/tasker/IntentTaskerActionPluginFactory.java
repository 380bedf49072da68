/*
 * The constructor only hands the Context on to IntentTaskerPluginFactory; subclasses supply the
 * actual action plug-ins.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Factory of an app's action plug-ins; its get(Intent) picks the plug-in by the intent's type.
 */
public abstract class IntentTaskerActionPluginFactory extends IntentTaskerPluginFactory {
	public IntentTaskerActionPluginFactory(Context context) {
		super(context);
	}
}
