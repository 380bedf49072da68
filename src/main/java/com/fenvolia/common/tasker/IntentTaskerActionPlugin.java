/*
 * Base class for Tasker action plugins. It checks the alpha licence before firing and reports a
 * fixed failure for an unlicensed alpha build. Otherwise it runs the subclass's synchronous
 * fire(), on a new thread when a callback is given. It also turns stored Tasker values, either
 * "1"/"2"/"3" or SettingAction names, into boolean preference changes. It manages the "fields to
 * get" selection: the list stored under config_FieldsToGet, or the defaults a subclass adds
 * through getDefaultFieldsToGet(DefaultFieldsToGet). That selection filters the cached variable
 * list and limits which variables fillLocalVarsAndValues takes from getLastReceivedUpdate().
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin {

	/**
	 * shouldEnable maps the current state to the wanted one, with null meaning "leave as is". For
	 * example, Toggle with true gives false, and Enable with any non-null state gives true. A null
	 * current state gives null for every constant, Enable included.
	 */
	public enum SettingAction {
		DontChange, Enable, Disable, Toggle;
		public Boolean shouldEnable(Boolean isEnabled) {
			if (isEnabled == null) {
				return null;
			}
			return this == DontChange ? null : (this == Toggle ? !isEnabled
					: this == Enable ? true : false);
		}
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent) {
		super(context, originalIntent);
	}

	public IntentTaskerActionPlugin(Context context, Intent intentFromPlugin,
			boolean checkSettings, boolean checkUpdate, boolean checkChangeID) {
		super(context, intentFromPlugin, checkSettings, checkUpdate,
				checkChangeID);
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent,
			boolean doChecks) {
		super(context, originalIntent, doChecks);
	}

	public IntentTaskerActionPlugin(Context context, String keyPostfixOverride) {
		super(context, keyPostfixOverride);
	}

	public IntentTaskerActionPlugin(Context context) {
		super(context);
	}

	public IntentTaskerActionPlugin(Intent defaultIntent) {
		super(defaultIntent);
	}

	public IntentTaskerActionPlugin(Context context, boolean skipChecks) {
		super(context, skipChecks);
	}

	/**
	 * Pairs names with values by position and converts each name through
	 * Util.getVariableCompatibleName. It stops when the values run out, so extra names are
	 * dropped. It returns without change if the map is null or either list is null or empty.
	 * Example with names [a, b], values [1, 2, 3] and joining on: a=1, b=2, then j starts at the
	 * last name's own index, giving b1=2 and b2=3.
	 */
	public static void setVarsAndValuesFromNamesAndValues(
			HashMap<String, String> displayVarsAndValues,
			ArrayList<String> varNames, ArrayList<String> varValues,
			Boolean joinRemainingInLastIfTooMuch) {
		if (varNames == null || varNames.size() == 0 || varValues == null
				|| varValues.size() == 0 || displayVarsAndValues == null)
			return;
		int envKeysSize = varNames.size();
		int i = 0;
		int lastValueI = 1;
		for (String envKey : varNames) {
			if (i < varValues.size()) {
				displayVarsAndValues.put(
						Util.getVariableCompatibleName(envKey),
						varValues.get(i));
			} else {
				break;
			}
			// the last name also gets every remaining value under a numbered name
			if (joinRemainingInLastIfTooMuch && i == (envKeysSize - 1)) {
				for (int j = i; j < varValues.size(); j++, lastValueI++) {
					displayVarsAndValues.put(
							Util.getVariableCompatibleName(envKey)
									+ lastValueI, varValues.get(j));
				}
			}

			i++;
		}
	}

	/**
	 * Filled on the first getTaskerVariables call and then kept for this instance.
	 */
	private ArrayList<TaskerVariableClass> taskerVariables;

	/**
	 * True as soon as a subclass returns a service or an activity class; both getters return null
	 * here.
	 */
	boolean isLongRunning() {
		return getLongRunningServiceClass() != null
				|| getLongRunningActivityClass() != null;
	}

	/**
	 * The cast throws ClassCastException if the plugin was built with a Context that is not an
	 * Activity.
	 */
	public Activity getActivityContext() {
		return ((Activity) context);
	}

	/**
	 * Exposed to subclasses through getCallback. fire(callback) uses its own argument, not this
	 * field.
	 */
	private ResultCallback<ActionFireResult> callback;

	protected ResultCallback<ActionFireResult> getCallback() {
		return callback;
	}

	void setCallback(ResultCallback<ActionFireResult> callback) {
		this.callback = callback;
	}

	protected ActionFireResult getResultLiteVersion() {
		return new ActionFireResult(false, "lite",
				"Action not ran because you're running the lite version.");
	}
	
	/**
	 * For an unlicensed alpha build, the callback runs at once on the caller's thread and no
	 * thread is started. Otherwise it runs later on the worker thread that fire(callback) starts.
	 */
	public void fireBase(final ResultCallback<ActionFireResult> callback) {
		if(isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			callback.run(getAlphaNotSubbedResult());
		} else {
			fire(callback);
		}
	}

	/**
	 * Synchronous variant: fire() runs on the caller's thread, so avoid calling it from the main
	 * thread if the work blocks.
	 */
	public ActionFireResult fireBase() {
		if(isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return getAlphaNotSubbedResult();
		} else {
			return fire();
		}
	}

	private ActionFireResult getAlphaNotSubbedResult() {
		return new ActionFireResult(false, "asub", "Alpha - not subscribed");
	}

	public void fire(final ResultCallback<ActionFireResult> callback) {
		// Each call starts its own thread, and the callback runs on it, so any UI work in the
		// callback has to be posted to the main thread.
		new Thread() {
			@Override
			public void run() {
				ActionFireResult result = fire();
				// The default fire() returns null, which is reported as a plain failure, so the
				// callback never gets null.
				if (result == null) {
					result = new ActionFireResult(false);
				}
				callback.run(result);
			}
		}.start();
	}

	/**
	 * Subclasses override this with their synchronous work; the base returns null.
	 */
	public ActionFireResult fire() {
		return null;
	}

	public Class<?> getLongRunningServiceClass() {
		return null;
	}

	public Class<?> getLongRunningActivityClass() {
		return null;
	}

	// "1" enables, "2" disables, "3" toggles the setting
	protected void changeBooleanSetting(String settingActionValue, int prefId) {
		if (settingActionValue != null) {
			if (settingActionValue.equals("1")) {
				Prefs.setBoolean(context, prefId, true);
			} else if (settingActionValue.equals("2")) {
				Prefs.setBoolean(context, prefId, false);
			} else if (settingActionValue.equals("3")) {
				// Toggle reads the stored value with false as the default, so the first toggle of
				// an unset preference writes true. Null or any other string leaves the preference
				// alone.
				Prefs.setBoolean(context, prefId,
						!Prefs.getBoolean(context, prefId, false));
			}
		}
	}
	
	/**
	 * Only computes the target state and never writes preferences. For "3" the caller passes the
	 * current state as negateForToggle, so true gives false. Any other string gives null.
	 */
	protected Boolean getBooleanSetting(String settingActionValue, boolean negateForToggle) {
		if (settingActionValue != null) {
			if (settingActionValue.equals("1")) {
				return true;
			} else if (settingActionValue.equals("2")) {
				return false;
			} else if (settingActionValue.equals("3")) {
				return !negateForToggle;
			}
		}
		return null;
	}
	
	protected Boolean getBooleanSetting(int taskerValuePrefId, boolean negateForToggle) {
		return getBooleanSetting(getTaskerValue(taskerValuePrefId), negateForToggle);
	}

	/**
	 * Finds the display entry for the stored value through the parallel values and entries arrays.
	 */
	protected String getSelectedBooleanSetting(int prefId) {
		String taskerValue = getTaskerValue(prefId);
		return getEntryFromListValue(
				AppResources.array.config_unchangedenabledisable_values,
				AppResources.array.config_unchangedenabledisable_entries,
				taskerValue);
	}

	/**
	 * Parses the stored value as a SettingAction name. handleSettingAction does nothing when the
	 * result is null.
	 */
	protected SettingAction getSelectedSettingAction(int prefId) {
		return com.fenvolia.common.Util.parseEnum(getTaskerValue(prefId),
				SettingAction.class);
	}

	public void onActivityResume() {

	}

	public void getDefaultFieldsToGet(DefaultFieldsToGet defaultFieldsToGet) {

	}

	protected void handleCheckboxPreferenceSettingAction(int taskerAction, final int preferenceKey) {
		// The preference is read once, before deciding, so Toggle flips the value it had at the
		// time of the call.
		boolean preferenceValue = Prefs.getBoolean(context, preferenceKey);
		handleSettingAction(getSelectedSettingAction(taskerAction), preferenceValue,
				new Runnable() {
					@Override
					public void run() {
						Prefs.setBoolean(context, preferenceKey, true);
					}

				}, new Runnable() {
					@Override
					public void run() {
						Prefs.setBoolean(context, preferenceKey, false);						
					}

				});
	}

	protected void handleSettingAction(int taskerAction, boolean currentState,
			Runnable postEnableAction, Runnable postDisableAction) {
		handleSettingAction(getSelectedSettingAction(taskerAction),
				currentState, postEnableAction, postDisableAction);
	}

	/**
	 * At most one runnable runs. Enable and Disable pick theirs directly, Toggle picks by
	 * currentState, and DontChange or null runs neither.
	 */
	protected void handleSettingAction(SettingAction settingAction,
			boolean currentState, Runnable postEnableAction,
			Runnable postDisableAction) {
		if (settingAction == null) {
			return;
		}
		switch (settingAction) {
		case Disable:
			postDisableAction.run();
			break;
		case Enable:
			postEnableAction.run();
			break;
		case Toggle:
			if (currentState) {
				postDisableAction.run();
			} else {
				postEnableAction.run();
			}
			break;
		default:
			break;
		}
	}

	protected void changeBooleanSetting(int taskerValuePrefId, int settingPrefId) {
		changeBooleanSetting(getTaskerValue(taskerValuePrefId), settingPrefId);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public int getMinimumOrderedBroadcastTimeout() {
		return -1000;
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> vars) {
		super.fillLocalVarsAndValues(vars);

		// When there is no update, only the variables from the superclass are added.
		Object update = getLastReceivedUpdate();
		if (update == null) {
			return;
		}
		// The selection from getOnlyAddTheseTaskerVariables limits which of the update's variables
		// are copied.
		vars.putAll(getLocalVarAndValues(context, getVarNamePrefix(), update,
				getOnlyAddTheseTaskerVariables()));

		IntentTaskerProperties<?> properties = getProperties();
		// The isAssignableFrom check guards the unchecked cast below.
		if (properties != null
				&& IntentTaskerPropertiesWithUpdate.class
						.isAssignableFrom(properties.getClass())) {
			((IntentTaskerPropertiesWithUpdate<Object>) properties)
					.fillLocalVarsAndValues(vars, update);
		}
	}

	protected Object getLastReceivedUpdate() {
		return null;
	}

	@Override
	public ArrayList<String> getFieldsToGet() {
		// A stored non-empty selection wins. When it is missing or empty, the subclass defaults
		// are used, so clearing the selection brings the defaults back.
		ArrayList<String> fieldsToGet = getTaskerValueArrayList(AppResources.string.config_FieldsToGet);
		if (fieldsToGet == null || fieldsToGet.size() == 0) {
			fieldsToGet = getDefaultFieldsToGet();
		}
		return fieldsToGet;
	}

	@Override
	public void setFieldsToGet(ArrayList<String> strings) {
		setTaskerValue(AppResources.string.config_FieldsToGet, strings);
	}

	/**
	 * Unlike getFieldsToGet(), there is no default fallback: a missing value gives an empty list,
	 * never null.
	 */
	public ArrayList<String> getFieldsToGet(int stringId) {
		ArrayList<String> fieldsToGet = getTaskerValueArrayList(stringId);
		if (fieldsToGet == null || fieldsToGet.size() == 0) {
			fieldsToGet = new ArrayList<String>();
		}
		return fieldsToGet;
	}

	private ArrayList<String> getDefaultFieldsToGet() {
		// A new collector is built on each call, and the subclass hook fills it.
		DefaultFieldsToGet fieldsToGet = new DefaultFieldsToGet();
		getDefaultFieldsToGet(fieldsToGet);
		return fieldsToGet.getFieldsToGet();
	}

	@Override
	protected void fillDefaultValues(
			ArrayList<DefaultValue> defaultValuesList) {
		super.fillDefaultValues(defaultValuesList);
		ArrayList<String> defaultFieldsToGet = getDefaultFieldsToGet();
		// A default is registered only when the subclass supplies at least one field, stored as a
		// String array under the key's string.
		if (defaultFieldsToGet.size() > 0) {
			defaultValuesList.add(new DefaultValue(
					getString(AppResources.string.config_FieldsToGet), defaultFieldsToGet.toArray(new String[defaultFieldsToGet.size()])));
		}
	}

	@Override
	public ArrayList<TaskerVariableClass> getTaskerVariables() {
		// Built from whatever getLastReceivedUpdate returns at the first call; later updates do
		// not rebuild the cached list.
		if (taskerVariables == null) {
			taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(
					context, getVarNamePrefix(), getLastReceivedUpdate(), true);
		}
		return taskerVariables;
	}

	@Override
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		return getSelectedTaskerVariables(getFieldsToGet());
	}
	
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(int stringId) {
		return getSelectedTaskerVariables(getFieldsToGet(stringId));
	}

	/**
	 * The result keeps the order of getTaskerVariables, not of fieldsToGet, and selected names
	 * with no matching variable are skipped.
	 */
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(ArrayList<String> fieldsToGet) {
		ArrayList<TaskerVariableClass> selectedVars = new ArrayList<TaskerVariableClass>();
		for (TaskerVariableClass taskerVar : getTaskerVariables()) {
			if (fieldsToGet.contains(taskerVar.getName())) {
				selectedVars.add(taskerVar);
			}
		}
		return selectedVars;
	}

	public String getFieldsToGetEntry(int stringId) {
		return getFieldsToGetEntry(getSelectedTaskerVariables(stringId));
	}
	
	/**
	 * Joins the labels with ", " and gives an empty string when nothing is selected.
	 */
	public String getFieldsToGetEntry(ArrayList<TaskerVariableClass> selectedVars) {
		StringBuilder fieldsFormatted = new StringBuilder();
		for (TaskerVariableClass taskerVar : selectedVars) {
			if (fieldsFormatted.length() > 0) fieldsFormatted.append(", ");
			fieldsFormatted.append(taskerVar.getLabel());
		}
		return fieldsFormatted.toString();
	}
	
	@Override
	public String getFieldsToGetEntry() {
		return getFieldsToGetEntry(getSelectedTaskerVariables());
	}

	@Override
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		ArrayList<String> fieldsToGet = getFieldsToGet();
		// An empty selection becomes null. Because of the default fallback, this happens only when
		// the subclass also supplies no defaults.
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
		// Subclasses without a field selection override hasFieldsToGet to keep config_FieldsToGet
		// out of the key list.
		if (hasFieldsToGet()){
			addSetKey(AppResources.string.config_FieldsToGet);
		}
	}

	
	protected boolean hasFieldsToGet() {
		return true;
	}
	
	/**
	 * Collector handed to the getDefaultFieldsToGet hook. add appends in call order and keeps
	 * duplicates.
	 */
	protected class DefaultFieldsToGet {
		private ArrayList<String> fieldsToGet = new ArrayList<String>();

		public ArrayList<String> getFieldsToGet() {
			return fieldsToGet;
		}

		public void add(String... fieldToAdd) {
			fieldsToGet.addAll(Arrays.asList(fieldToAdd));
		}
	}

}
