/*
 * Shared base for String editors backed by a list of key/value options. getOptions builds that
 * list either from the input's static options or, when a dynamic method name is set, from that
 * method's result. Subclasses call it from a background thread. An input matches these editors
 * only if it is a String input that declares options in one of those two ways.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import static com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.isNotNull;
import static com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.isNull;

import android.preference.Preference;

import com.fenvolia.common.App;
import com.fenvolia.common.CollectionUtil;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.common.tasker.dynamic.TaskerInputOption;

import java.util.ArrayList;
import java.util.List;

public abstract  class TaskerFieldEditorOptionsBase<TPreference extends Preference> extends TaskerFieldEditorString<TPreference> {
	public TaskerFieldEditorOptionsBase(ActivityConfigDynamic context,
			TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}
	/**
	 * One selectable entry, holding a key and a value either parsed from text or copied from a
	 * TaskerInputOption.
	 */
	protected static class Option{
		
		public String key;
		public String value;
		public Option(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}
		// parses an option written as "key:value"
		public Option(String string) {
			// The text must contain a colon. For "a:b:c" the key is "a" and the value is "b", and
			// the rest is dropped.
			String[] split = string.split(":");
			this.key = split[0];
			this.value = split[1];
			
		}
	}
	protected static class Options extends ArrayList<Option>{}
	public static Options getOptions(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {

		String optionsDynamicMethodName = taskerInput.OptionsDynamic();
		Object options;
		// The dynamic method name takes precedence; the static options are used only when isNull
		// accepts that name.
		if (isNull(optionsDynamicMethodName))
			options = taskerInput.Options();
		else
			options = inputMethod.callMethod(optionsDynamicMethodName);
		Options finalOptions = new Options();
		List<Option> optionsList=null;
		// String arrays hold "key:value" texts, while TaskerInputOption arrays map id to key and
		// name to value. Any other result, including null, gives an empty list.
		if (options instanceof String[]){
			String[] optionsArray = (String[])options;
			optionsList = CollectionUtil.mapArray(App.getInstance(), optionsArray, new ResultRegistry<String, TaskerFieldEditorOptionsBase.Option>() {
	
				@Override
				public Option call(String element) throws Exception {
					return new Option(element);
				}
			});
		} else if (options instanceof TaskerInputOption[]){
				TaskerInputOption[] optionsArray = (TaskerInputOption[])options;
				optionsList = CollectionUtil.mapArray(App.getInstance(), optionsArray, option -> new Option(option.getId(), option.getName()));
		}
		if (optionsList!=null)	
			finalOptions.addAll(optionsList);
		
		return finalOptions;
	}
	
	@Override
	public boolean isRightType(TaskerDynamicInputMethod taskerDynamicInputMethod) {
		// Either static or dynamic options must be present.
		return super.isRightType(taskerDynamicInputMethod)&&(isNotNull(taskerDynamicInputMethod.getTaskerInput().Options())||isNotNull(taskerDynamicInputMethod.getTaskerInput().OptionsDynamic()));
	}
}
