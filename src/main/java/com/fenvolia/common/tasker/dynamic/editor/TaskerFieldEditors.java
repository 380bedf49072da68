/*
 * getEditor builds one candidate of each editor kind for an input and returns the first that
 * accepts it; ActivityConfigDynamic then asks that editor for a preference. The two convert
 * methods form the text round trip: a value is turned into a string, and a string is turned back
 * into the getter's type. String[] goes through StringConverterStringArray in both directions.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputBase;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * Picks the editor for an input and converts input values to and from their text form. Values are
 * String, String[] (joined with the separator) or Boolean.
 */
public class TaskerFieldEditors {
	/**
	 * The first editor whose isRightType accepts the input, or null. Multiple options are tried
	 * before single options, and both before plain text.
	 */
	public static TaskerFieldEditor<?, ?> getEditor(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		// A new set of editors is built on each call, so each input gets its own editor; the
		// no-input editor is tried first and the checkbox last.
		TaskerFieldEditor<?, ?>[] editors = new TaskerFieldEditor<?, ?>[]{
				new TaskerFieldEditorNoInput(context, inputMethod, parentObject),
				new TaskerFieldEditorMultiOptions(context, inputMethod, parentObject),
				new TaskerFieldEditorOptions(context, inputMethod, parentObject),
				new TaskerFieldEditorTexts(context, inputMethod, parentObject),
				new TaskerFieldEditorString<EditTextPreference>(context, inputMethod, parentObject) {
					@Override
					protected void setPreferenceValue(String value) {
						preference.setText(value);
					}

					@Override
					protected String getPreferenceValueSpecific() {
						return preference.getText();
					}

					@Override
					protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
						return new EditTextPreference(context);
					}
				},
				new TaskerFieldEditorBoolean<CheckBoxPreference>(context, inputMethod, parentObject) {
					@Override
					protected CheckBoxPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
						return new CheckBoxPreference(context);
					}
				}
		};
		// Order settles overlaps: an input that several editors accept gets the earliest one in
		// the array.
		for (TaskerFieldEditor<?, ?> editor : editors) {
			if (editor.isRightType(inputMethod)) return editor;
		}
		return null;
	}

	public static String convert(TaskerDynamicInputBase input) {
		Object value = input.getValue();
		if (value == null) return null;
		if (value instanceof String[]) {
			String separator = input.getSeparator();
			// A null separator on the input falls back to TaskerDynamicInput.DEFAULT_SEPARATOR.
			// Parsing uses whatever separator its caller passes, so both sides must use the same
			// one for an array to round-trip.
			return new StringConverterStringArray().convert((String[]) value, separator == null ? TaskerDynamicInput.DEFAULT_SEPARATOR : separator);
		}
		return value.toString();
	}

	/**
	 * Null for a null value or a type no editor handles.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convert(Class<T> type, String value, String separator) {
		if (value == null) return null;
		if (type == String.class) return (T) value;
		if (type == String[].class) return (T) new StringConverterStringArray().convert(value, separator);
		// Boolean.valueOf is true only for "true", ignoring case, so the "true" written by
		// toString round-trips and any other text becomes false.
		if (type == Boolean.class) return (T) Boolean.valueOf(value);
		return null;
	}
}
