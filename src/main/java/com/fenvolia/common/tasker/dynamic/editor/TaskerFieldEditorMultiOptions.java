/*
 * Edits an input that takes several choices from an option list, using a multi-select list
 * preference. The selection travels as one comma-joined string: it is split into a set when
 * written to the widget or stored under the key, and joined back when read. The widget is created
 * disabled. Its options are loaded on a separate thread, then applied and enabled on the UI
 * thread.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.annotation.TargetApi;
import android.preference.MultiSelectListPreference;

import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.UiThreadRunner;
import com.fenvolia.common.conversion.Converters;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;
import java.util.HashSet;

@TargetApi(11)
public class TaskerFieldEditorMultiOptions extends TaskerFieldEditorOptionsBase<MultiSelectListPreference> {
	public TaskerFieldEditorMultiOptions(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}
	@Override
	protected void setPreferenceValue(String values) {
		// Duplicates in the string collapse in the set, and the set keeps no order.
		HashSet<String>valuesSet = new HashSet<String>(Util.splitToList(values));
		preference.setValues(valuesSet);
	}
	@Override
	protected String getPreferenceValueSpecific() {
		// Example: selected values a and b come back as "a,b" or "b,a", since the widget's set has
		// no fixed order.
		return Util.join(new ArrayList<String>(preference.getValues()),",");
	}
	@Override
	protected MultiSelectListPreference getPreferenceSpecific(final TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
		final MultiSelectListPreference listPreference = new MultiSelectListPreference(context);
		// Kept disabled so that no choice can be made before the options arrive.
		listPreference.setEnabled(false);
		
		// options may be loaded through a dynamic method, so they are fetched off the UI thread
		Thread t = new Thread(){
			public void run() {
				final Options options = getOptions(taskerInput, inputMethod);
				new UiThreadRunner().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listPreference.setEnabled(true);
						// Passes one converter that picks each option's value and one that picks
						// its key.
						ActivityConfigDynamic.setListPreferenceValues(listPreference, options,new Converters.Converter<TaskerFieldEditorOptionsBase.Option, String>() {
							@Override
							public String run(Option object) {
								return object.value;
							}
						},new Converters.Converter<TaskerFieldEditorOptionsBase.Option, String>() {
	
							@Override
							public String run(Option object) {
								return object.key;
							}
						});
					}
				});
			};
		};
		t.start();
		return listPreference;
	}
	@Override
	public boolean isRightType(TaskerDynamicInputMethod taskerDynamicInputMethod) {
		// Besides the option checks in the base, the input must also be flagged as allowing
		// multiple options.
		return super.isRightType(taskerDynamicInputMethod)&&taskerDynamicInputMethod.getTaskerInput().IsOptionsMultiple();
	}
	@Override
	protected void setScreenPreference(String value) {
		HashSet<String>valuesSet = new HashSet<String>(Util.splitToList(value));
		// Stored as a set, not as the joined string, so the screen preference matches the widget's
		// own value type.
		Prefs.put(context, getKey(), valuesSet);
	}
}
