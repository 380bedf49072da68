/*
 * Base for editors whose value is a String: the value is stored unchanged through Prefs under
 * getKey, and widget handling is left to subclasses.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.Prefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;

public abstract class TaskerFieldEditorString<TPreference  extends Preference> extends TaskerFieldEditor<String,TPreference> {
	public TaskerFieldEditorString(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(String.class, context, inputMethod, parentObject);
	}
	@Override
	protected void setScreenPreference(String value) {
		Prefs.put(context, getKey(), value);
	}
}
