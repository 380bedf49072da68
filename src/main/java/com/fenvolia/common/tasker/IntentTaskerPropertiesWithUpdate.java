/*
 * Implementations put variable names and values, derived from the given update, into vars.
 */
package com.fenvolia.common.tasker;

import java.util.HashMap;

/**
 * Properties that add variables of the plug-in's last received update.
 */
public interface IntentTaskerPropertiesWithUpdate<TUpdate> extends IntentTaskerProperties<TUpdate> {
	void fillLocalVarsAndValues(HashMap<String, String> vars, TUpdate update);
}
