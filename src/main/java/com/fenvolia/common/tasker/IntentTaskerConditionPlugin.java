/*
 * Base class for Tasker condition and event plugins. The constructors mark event plugins with the
 * NSR extra, and isConditionSatisfiedBase calls the subclass check only after the alpha licence
 * check passes. initFromIntent keeps the pass-through Bundle from the incoming intent. Variables
 * come from the PluginUpdate that getLastReceivedUpdate returns, filtered by the stored
 * config_FieldsToGet selection, which has no default fallback here.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.AppResources;
import com.fenvolia.common8.PluginUpdate;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerConditionPlugin extends IntentTaskerPlugin {
	public IntentTaskerConditionPlugin(Context context, Intent originalIntent) {
		super(context, originalIntent);
		// isEvent() runs inside the constructor before subclass field initialisers, so overrides
		// must not depend on subclass fields.
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Context context, String keyPostfixOverride) {
		super(context, keyPostfixOverride);
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Context context) {
		super(context);
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Intent defaultIntent) {
		super(defaultIntent);
		addNotRestoreSettingsExtra();
	}

	public void addNotRestoreSettingsExtra() {
		if (isEvent()) {
			putExtra("net.dinglisch.android.tasker.EXTRA_NSR_DEPRECATED", true);
		}
	}

	protected abstract boolean isEvent();

	public abstract boolean isConditionSatisfied();

	public boolean isConditionSatisfiedBase() {
		// An unlicensed alpha build reports false without calling isConditionSatisfied.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return false;
		} else {
			return isConditionSatisfied();
		}
	}

	@Override
	protected void initFromIntent(Intent originalIntent) {
		super.initFromIntent(originalIntent);
		// Runs after the superclass has read the intent and stores the Tasker pass-through Bundle.
		passThroughData = TaskerPlugin.Event.retrievePassThroughData(originalIntent);
	}
	
	public boolean wasRequested() {
		// True when the intent carries a pass-through message ID, that is, when the helper returns
		// anything but -1.
		return TaskerPlugin.Event.retrievePassThroughMessageID(originalIntent) != -1;
	}

	public boolean onCalledByBroadcastReceiverQuery(Intent receiverIntent) {
		return false;
	}

	protected boolean isTaskerEvent() {
		return false;
	}

	/**
	 * Unlike the other constructors, this one does not call addNotRestoreSettingsExtra.
	 */
	public IntentTaskerConditionPlugin(Context context, Intent intentFromPlugin,
			boolean doChecks) {
		super(context, intentFromPlugin, doChecks);
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> vars) {
		super.fillLocalVarsAndValues(vars);
		PluginUpdate pluginUpdate = getLastReceivedUpdate();
		if (pluginUpdate != null) {
			// getLastReceivedUpdate is called a second time here to get the inner update object,
			// which is passed to both the update and the properties.
			Object update = getUpdateFromLastReceivedUpdate();
			pluginUpdate.addVariables(vars, getVarNamePrefix(), update);
			IntentTaskerProperties<?> properties = getProperties();
			if (properties != null
					&& IntentTaskerPropertiesWithUpdate.class
							.isAssignableFrom(properties.getClass())) {
				((IntentTaskerPropertiesWithUpdate<Object>) properties)
						.fillLocalVarsAndValues(vars, update);
			}
		}
	}

	protected PluginUpdate getLastReceivedUpdate() {
		return null;
	}

	@Override
	public ArrayList<String> getFieldsToGet() {
		// Returns the stored list as is, with no subclass defaults added.
		return getTaskerValueArrayList(AppResources.string.config_FieldsToGet);
	}

	@Override
	public void setFieldsToGet(ArrayList<String> strings) {
		setTaskerValue(AppResources.string.config_FieldsToGet, strings);
	}

	private ArrayList<TaskerVariableClass> taskerVariables;

	@Override
	public ArrayList<TaskerVariableClass> getTaskerVariables() {
		// Built from the update present at the first call and then kept for this instance.
		if (taskerVariables == null) {
			taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(
					context, getVarNamePrefix(), getLastReceivedUpdate(), true);
		}
		return taskerVariables;
	}

	public Object getUpdateFromLastReceivedUpdate() {
		PluginUpdate update = getLastReceivedUpdate();
		return update != null ? update.getUpdate() : null;
	}

	@Override
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		ArrayList<TaskerVariableClass> selectedVars = new ArrayList<TaskerVariableClass>();
		for (TaskerVariableClass taskerVar : getTaskerVariables()) {
			// getFieldsToGet is read again for every variable; the result follows the order of the
			// variable list.
			if (getFieldsToGet().contains(taskerVar.getName())) {
				selectedVars.add(taskerVar);
			}
		}
		return selectedVars;
	}

	@Override
	public String getFieldsToGetEntry() {
		StringBuilder fieldsFormatted = new StringBuilder();
		for (TaskerVariableClass taskerVar : getSelectedTaskerVariables()) {
			if (fieldsFormatted.length() > 0) fieldsFormatted.append(", ");
			fieldsFormatted.append(taskerVar.getLabel());
		}
		return fieldsFormatted.toString();
	}

	@Override
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		ArrayList<String> fieldsToGet = getFieldsToGet();
		if (fieldsToGet.size() == 0) {
			return null;
		} else {
			return fieldsToGet;
		}
	}

	@Override
	protected void appendToStringBlurb(StringBuilder blurb) {
		super.appendToStringBlurb(blurb);
		appendIfNotNull(blurb, "Fields To Get", getFieldsToGetEntry());
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		addSetKey(AppResources.string.config_FieldsToGet);
	}

	/**
	 * Set from the intent in initFromIntent or through setPassThroughData.
	 */
	private Bundle passThroughData;

	public Bundle getPassThroughData() {
		return passThroughData;
	}

	public void setPassThroughData(Bundle passThroughData) {
		this.passThroughData = passThroughData;
	}

	/**
	 * Set only through setMessageId and 0 until then.
	 */
	private int messageId;

	public boolean isMultiSelectOptionMatch(int valuePrefId, String valueToBeContained) {
		// Reads the stored multi-select list for the preference.
		ArrayList<String> taskerValue = getTaskerValueArrayList(valuePrefId);
		return isMultiSelectOptionMatch(taskerValue, valueToBeContained);
	}

	// a null value matches any selection
	public boolean isMultiSelectOptionMatch(ArrayList<String> taskerValues, String valueToBeContained) {
		boolean matched=false;
		if (valueToBeContained == null) {
			matched = true;
		} else {
			// A null list with a non-null value gives false.
			if (taskerValues != null) {
				if (taskerValues.contains(valueToBeContained)) {
					matched = true;
				}
			}
		}
		return matched;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

}
