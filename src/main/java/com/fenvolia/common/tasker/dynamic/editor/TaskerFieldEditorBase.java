/*
 * Builds one Android preference for one dynamic Tasker input and moves its value between the input
 * method and that preference. getPreference must run first: it records the object key and asks the
 * subclass for the widget. It then wires the change and click listeners, fills in title, icon,
 * hint and summary, and seeds the widget from the input's current value or its parsed default.
 * setInputValue later reads the widget back into the input method. Subclasses supply the widget,
 * the value reads and writes, and the metadata lookups through the abstract hooks.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import static com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.isNotNull;

import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputBase;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public abstract class TaskerFieldEditorBase<T,TPreference extends Preference,TInput extends TaskerDynamicInputBase<TTaskerInput>,TTaskerInput extends TaskerInput> {
	protected TInput inputMethod;
	/**
	 * Suffix added to the input key. getPreference sets it, so until then getKey returns the bare
	 * input key.
	 */
	private String objectKey;
	/**
	 * Stays null until getPreference builds a widget; setInputValue and the subclass value hooks
	 * depend on it.
	 */
	protected TPreference preference;
	protected ActivityConfigDynamic context;
	private Class<T> valueClass;
	protected Object parentObject;
	public TaskerFieldEditorBase(Class<T> typeClass, ActivityConfigDynamic context, TInput inputMethod, Object parentObject) {
		super();
		this.valueClass = typeClass;
		this.context = context;
		this.inputMethod = inputMethod;
		this.parentObject = parentObject;
	}
	/**
	 * Parses a default string into this editor's value class through TaskerFieldEditors.convert,
	 * using the input's separator.
	 */
	protected T getValueFromString(String defaultValue, String separator) {
		return TaskerFieldEditors.convert(getValueClass(), defaultValue, separator);
	}
	public T setInputValue() {
		T value = null;
		// Nothing is written when no widget was built, as with a hidden or missing input, or when
		// the input method reports no input.
		if (preference!=null&&inputMethod.hasInput()){
			value = getPreferenceValueSpecific();
			try {
				inputMethod.setValue(value);
			} catch (Exception e) {
				// A failure in setValue is reported but not rethrown, and the value read from the
				// widget is still returned.
				e.printStackTrace();
				Util.handleError(context, e);	
			} 
		}
		return value;
	}
	public String getKey(){
		String key = inputMethod.getKey();
		
		// Example: input key "volume" with object key "_2" gives "volume_2", so the same input
		// shown for several objects gets distinct preference keys.
		return isNotNull(objectKey)?key+objectKey:key;
	}
	public boolean isRightType(TInput taskerDynamicInputMethod){
		// True when the input's declared type can be assigned to this editor's value class; for
		// example, a String editor matches a String input.
		return getValueClass().isAssignableFrom(taskerDynamicInputMethod.getType());
	}
	public TPreference getStoredPreference() {
		return preference;
	}
	public Preference getPreference(String objectKey){
		this.objectKey = objectKey;
		TTaskerInput inputLocal = inputMethod.getTaskerInput();
		// Hidden or missing inputs get no preference, and the stored preference field keeps
		// whatever it held before.
		if (inputLocal==null||isHidden(inputLocal))
			return null;
		
		preference = getPreferenceSpecific(inputLocal, inputMethod);
		
		final String onPrefChanged = doOnPrefChanged(inputLocal);
		if (isNotNull(onPrefChanged)){
			preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The new value is stored in the input method before the named callback runs,
					// so the callback sees the updated state; returning true lets the widget keep
					// the change.
					TaskerFieldEditorBase.this.inputMethod.setValue(newValue);
					doOnPreferenceChanged(preference,newValue, onPrefChanged);
					return true;
				}
			});
		}
		// A void type marks an action rather than a value. Clicking then invokes the input method,
		// and the value seeding at the end is skipped.
		boolean hasInput = inputMethod.getType()!=void.class;
		if (!hasInput){
			preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					TaskerFieldEditorBase.this.inputMethod.call(context);
					return true;
				}
			});
		}
		String key = getKey();
		preference.setKey(key);

		setIcon(inputLocal);
		
		// Edit-text properties and the hint apply only to EditTextPreference widgets and their
		// subclasses.
		if (EditTextPreference.class.isAssignableFrom(preference.getClass())){
			EditTextPreference editTextPreference = (EditTextPreference)preference;
			addEditTextProperties(context, editTextPreference, inputLocal);
			String hint = getHint(inputLocal);
			if (Util.isNotEmpty(hint)){
				editTextPreference.getEditText().setHint(hint);
			}
			
		}
		
		String title = getTitle(inputLocal);
		preference.setTitle(title);
		String description = getDescription(inputLocal);
		if (Util.isNotEmpty(description)){
			preference.setSummary(description);
		}
		// Dialog-based widgets reuse the title as their dialog title.
		if (DialogPreference.class.isAssignableFrom(preference.getClass())){
			DialogPreference dp = (DialogPreference)preference;
			dp.setDialogTitle(title);
		}
		if (hasInput){
			T value = (T) inputMethod.getValue();
			String separator = inputMethod.getSeparator();
			String defaultValue = getDefaultValue(inputLocal,separator);
			// The default is used only when the input holds no value, so an existing value is
			// always kept.
			if (value==null&&Util.isNotEmpty(defaultValue)){
				value = getValueFromString(defaultValue,separator);
			}
			// The widget and the stored screen preference under getKey both get the same value,
			// which may still be null.
			setPreferenceValue(value);
			setScreenPreference(value);
		}
		return preference;
	}
	protected abstract void setScreenPreference(T value);
	protected abstract void setPreferenceValue(T value);
	protected abstract void doOnPreferenceChanged(Preference preference,final Object newValue, String onPrefChanged);
	protected abstract boolean isHidden(TTaskerInput taskerInput);
	protected abstract String doOnPrefChanged(TTaskerInput taskerInput);
	protected abstract void setIcon(TTaskerInput taskerInput);
	protected abstract void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference editTextPreference, TTaskerInput taskerInput) ;
	protected abstract String getHint(TTaskerInput taskerInput);
	protected abstract String getDefaultValue(TTaskerInput taskerInput, String separator);
	protected abstract TPreference getPreferenceSpecific(TTaskerInput taskerInput, TInput inputMethod);
	protected abstract String getTitle(TTaskerInput taskerInput);
	protected abstract String getDescription(TTaskerInput taskerInput);
	protected abstract T getPreferenceValueSpecific();
	public Class<T> getValueClass() {
		return valueClass;
	}
}
