/*
 * Shows an action that has no value as a plain preference. The base makes clicking it invoke the
 * input method, and the value hooks here do nothing.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorNoInput extends TaskerFieldEditor<Void, Preference> {
	public TaskerFieldEditorNoInput(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(Void.class, context, inputMethod, parentObject);
	}
	@Override
	protected void setScreenPreference(Void value) {
		
	}

	@Override
	protected void setPreferenceValue(Void value) {
	}
	@Override
	protected Void getPreferenceValueSpecific() {
		return null;
	}
	@Override
	protected Preference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
		return new Preference(context);
	}
	@Override
	public boolean isRightType(TaskerDynamicInputMethod taskerDynamicInputMethod) {
		// Checks the primitive void type directly, because Void.class is not assignable from
		// void.class and the inherited type check would never match.
		return taskerDynamicInputMethod.getType()==void.class;
	}
}
