/*
 * Edits an input that takes one choice from an option list, using a list preference whose value is
 * the chosen string. The widget starts disabled. A background thread collects the options, which
 * may come from a dynamic method, and the UI thread then fills in the list and enables the widget.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.ListPreference;

import com.fenvolia.common.UiThreadRunner;
import com.fenvolia.common.conversion.Converters;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorOptions extends TaskerFieldEditorOptionsBase<ListPreference> {
	public TaskerFieldEditorOptions(ActivityConfigDynamic context, TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}
	@Override
	protected void setPreferenceValue(String value) {
		preference.setValue(value);
	}
	@Override
	protected String getPreferenceValueSpecific() {
		return preference.getValue();
	}
	@Override
	protected ListPreference getPreferenceSpecific(final TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
		final ListPreference listPreference = new ListPreference(context);
		// Keeps the widget unusable until its entries exist, so no value can be picked from an
		// empty list.
		listPreference.setEnabled(false);
		
		// options may be loaded through a dynamic method, so they are fetched off the UI thread
		Thread t = new Thread(){
			public void run() {
				final Options options = getOptions(taskerInput, inputMethod);
				new UiThreadRunner().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listPreference.setEnabled(true);
						// Passes converters that take each option's value and its key, in that
						// order, as the last two arguments.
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
}
