/*
 * Base for editors of Boolean inputs shown as two-state widgets, where the widget's checked state
 * is the value.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.TwoStatePreference;

import com.fenvolia.common.Prefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;

public abstract class TaskerFieldEditorBoolean<TPreference extends TwoStatePreference> extends TaskerFieldEditor<Boolean, TPreference>{
	public TaskerFieldEditorBoolean(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(Boolean.class, context, inputMethod, parentObject);
	}
	@Override
	protected void setScreenPreference(Boolean value) {
		// The stored preference is never null, because a missing value is saved as false.
		if (value==null)
			value = false;
		Prefs.put(context, getKey(), value);
	}

	@Override
	protected void setPreferenceValue(Boolean value) {
		// A null value leaves the widget's checked state unchanged, even though false is stored
		// for it.
		if (value!=null)
			preference.setChecked(value);
	}
	@Override
	protected Boolean getPreferenceValueSpecific() {
		return preference.isChecked();
	}
}
