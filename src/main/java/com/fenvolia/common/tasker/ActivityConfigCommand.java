/*
 * Preference screen for a command filter: the command text, its case-insensitive, exact and regex
 * options, and output variable names with an array flag. Changing the command text, or clicking
 * one of the three checkboxes, recomputes through manageEnabledPrefs which of those options are
 * enabled. fillManualVarNames lists the variables the configured action produces: the parent's,
 * the regex group names, the Command variables and the user-given names. The class also fixes its
 * billing answers: never lite, no trial, no separate full-version package.
 */
package com.fenvolia.common.tasker;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;

import java.util.ArrayList;

public abstract class ActivityConfigCommand<TIntent extends IntentCommand> extends PreferenceActivitySingleInAppFullVersion<TIntent>{
	protected EditTextPreference commandPref ;
	protected CheckBoxPreference commandcaseinsensitivePref;
	protected CheckBoxPreference commandexactPref;
	protected CheckBoxPreference commandregexPref;
	protected EditTextPreference variablenamesPref;
	protected CheckBoxPreference variablearrayPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commandPref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_Command)); 
		commandcaseinsensitivePref = (CheckBoxPreference) findPreference(getString(AppResources.StringIds.config_CommandCaseInsensitive)); 
		commandexactPref = (CheckBoxPreference) findPreference(getString(AppResources.StringIds.config_CommandExact)); 
		commandregexPref = (CheckBoxPreference) findPreference(getString(AppResources.StringIds.config_CommandRegex)); 
		variablenamesPref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_VariableNames)); 
		variablearrayPref = (CheckBoxPreference) findPreference(getString(AppResources.StringIds.config_VariableArray)); 
        // The new text is passed on because the preference still holds the old text while this
        // listener runs.
        commandPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String command = (String) newValue;
				manageEnabledPrefsCommand(command);
				return true;
			}
		});
		commandcaseinsensitivePref.setOnPreferenceClickListener(getChangeListener());
		commandexactPref.setOnPreferenceClickListener(getChangeListener());
		commandregexPref.setOnPreferenceClickListener(getChangeListener());
		
		// Sets the enabled state once for the stored command, before any change is made.
		manageEnabledPrefsCommand();
	}

	/**
	 * Builds a new listener for each checkbox, and each rechecks the options against the stored
	 * command text.
	 */
	private Preference.OnPreferenceClickListener getChangeListener() {
		return new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				manageEnabledPrefsCommand();
				return true;
			}
		};
	}
	
	protected void manageEnabledPrefsCommand() {
		manageEnabledPrefsCommand(commandPref.getText());
	}

	/**
	 * Passes the regex, exact and case-insensitive keys along with the command text;
	 * manageEnabledPrefs decides which of them are enabled.
	 */
	protected void manageEnabledPrefsCommand(String command) {
		manageEnabledPrefs(command, AppResources.StringIds.config_CommandRegex, AppResources.StringIds.config_CommandExact, AppResources.StringIds.config_CommandCaseInsensitive);
	}
	
	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.config_command;
	}

	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}
	
	@Override
	protected boolean isResultValid(IntentCommand result) {
		return true;
	}

	@Override
	protected void notifyException(Throwable e) {
		Util.reportException(context, e);
	}

	
	@Override
	protected boolean isLite() {
		return false;
	}
	
	/**
	 * Answers synchronously with false, matching isLite.
	 */
	@Override
	public void isLiteWithCheck(ResultCallback<Boolean> result) {
		result.run(false);
	}
	
	@Override
	protected boolean offerTrial() {
		return false;
	}
	
	@Override
	protected String getVarNamePrefix() {
		return getString(AppResources.StringIds.config_Var_Prefix); 
	}
	
	@Override
	protected String getSeparateFullVersionPackageName() {
		return null;
	}
	
	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}

	/**
	 * Requests the same timeout, 20000, for every intent.
	 */
	@Override
	protected int getRequestedTimeout(IntentCommand intent) {
		return 20000;
	}

	/**
	 * Regex group names come from the configured regex applied to the command, and the Command
	 * variables are added only when addCommandVariables allows it. User-given names are added in
	 * every case, marked as arrays when the flag is set.
	 */
	@Override
	protected void fillManualVarNames(TIntent result, ArrayList<TaskerVariableClass> list) {
		super.fillManualVarNames(result, list);
		if (addCommandVariables(result)) {
			fillRegexGroupNames(result.getCommandRegex(), result.getCommand(), list);
			addVars(Command.class, list);
		}
		fillVarNamesFromNamesAndValues(list, result.getVariableNameList(),result.getVariableArray());
	}
	
	/**
	 * Hook that lets subclasses drop the command variables; here they are always added.
	 */
	protected boolean addCommandVariables(TIntent result) {
		return true;
	}
	
	
}
