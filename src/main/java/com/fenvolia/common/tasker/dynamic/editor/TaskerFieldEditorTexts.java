/*
 * Edits a string-array input as a single line of text in an edit-text preference. Arrays are
 * joined with the input method's separator when shown or stored, and the text is split on that
 * same separator when read back.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.Prefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorTexts extends TaskerFieldEditor<String[], EditTextPreference> {
	public TaskerFieldEditorTexts(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(String[].class, context, inputMethod, parentObject);
	}

	@Override
	protected void setScreenPreference(String[] values) {
		Prefs.put(context, getKey(), convert(values));
	}

	@Override
	protected void setPreferenceValue(String[] values) {
		// A null array leaves the field's current text untouched.
		if (values!=null)
			preference.setText(convert(values));
	}

	private String convert(String[] values) {
		return new StringConverterStringArray().convert(values, inputMethod.getSeparator());
	}
	@Override
	protected String[] getPreferenceValueSpecific() {
		// Reads the raw text and splits it on the input's separator, so the result follows
		// whatever the user typed between separators.
		return new StringConverterStringArray().convert(preference.getText(), inputMethod.getSeparator());
	}
	@Override
	protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
		return new EditTextPreference(context);
	}
}
