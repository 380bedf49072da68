/*
 * Binds the generic editor base to TaskerInput metadata read through a TaskerDynamicInputMethod.
 * Each hook reads one attribute of the input, such as the hidden flag, change-callback name, icon,
 * hint, default, name or description, and turns resource ids into strings through the activity
 * context. Concrete editors still supply the widget and the value handling, and the base calls
 * these hooks while it builds the preference.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import static com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.isNotNull;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public abstract class TaskerFieldEditor<T,TPreference extends Preference> extends TaskerFieldEditorBase<T,TPreference,TaskerDynamicInputMethod,TaskerInput> {
	public TaskerFieldEditor(Class<T> typeClass, ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(typeClass,context, inputMethod, parentObject);
	}
	@Override
	protected void doOnPreferenceChanged(Preference preference, final Object newValue, String onPrefChanged) {
		// Runs the method named by the input's change callback with the preference's context and
		// the new value; the base listener has already stored that value in the input method
		// before this call.
		inputMethod.callMethod(onPrefChanged, preference.getContext(), newValue);
		
	}

	@Override
	protected boolean isHidden(TaskerInput taskerInput) {
		return taskerInput.IsHidden();
	}
	@Override
	protected String doOnPrefChanged(TaskerInput taskerInput) {
		return taskerInput.OnPrefChanged();
	}
	@Override
	protected void setIcon(TaskerInput taskerInput) {
		int iconId = taskerInput.Icon();
		// The icon is applied only when isNotNull accepts the id, so an input without one keeps
		// the preference's default icon.
		if (isNotNull(iconId))
			preference.setIcon(iconId);
		
	}
	@Override
	protected void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference preference, TaskerInput taskerInput) {
		context.addEditTextProperties(preference, taskerInput);
		
	}
	@Override
	protected String getHint(TaskerInput taskerInput) {
		int hintId = taskerInput.Hint();
		// Returning null leaves the edit field without a hint, because the base sets only
		// non-empty hints.
		return isNotNull(hintId)?context.getString(hintId):null;
	}
	@Override
	protected String getDefaultValue(TaskerInput taskerInput, String separator) {
		int defaultValueId = taskerInput.DefaultValue();
		// A resource default wins; otherwise the plugin helper supplies it, and it gets the
		// separator so that list-like values can be written as one string.
		return isNotNull(defaultValueId)?context.getString(defaultValueId):IntentTaskerActionPluginDynamic.getDefaultValue(taskerInput, this.inputMethod, separator);
	}
	@Override
	protected String getTitle(TaskerInput taskerInput) {
		// Name and description are always looked up as string resources, with none of the
		// isNotNull checks used for icon, hint and default.
		return context.getString(taskerInput.Name());
	}
	@Override
	protected String getDescription(TaskerInput taskerInput) {
		return context.getString(taskerInput.Description());
	}
}
