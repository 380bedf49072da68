/*
 * Keeps a group of filter preferences consistent: one text field plus up to five check boxes for
 * exact, regex, case-insensitive, match-all and invert options. Each constructor finds these
 * preferences, either from keys built on a variable name or from string resource ids, and passes
 * them to init, which stores them and attaches listeners. Each text change or box click re-runs
 * manageEnabledPrefs. That method clears and disables every box while the text is empty, and
 * otherwise disables the option combinations that conflict. init also applies the rule once, so
 * the screen starts consistent with the stored values.
 */
package com.fenvolia.common.tasker;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;

public class FilterManager {
	EditTextPreference filtertextPref;
	TwoStatePreference filtertextexactPref;
	TwoStatePreference filtertextregexPref;
	TwoStatePreference filtertextcaseinsensitivePref;
	TwoStatePreference filtertextcontainsallPref;
	TwoStatePreference filtertextinvertPref;
	
	public static final String EXACT = "Exact";
	public static final String REGEX = "Regex";
	public static final String CASE_INSENSITIVE = "CaseInsensitive";
	public static final String MATCHES_ALL = "MatchesAll";
	public static final String INVERT = "Invert";
	
	private PreferenceActivitySingleInAppFullVersion activity;
	/**
	 * Looks each preference up by key: the variable name alone for the text field, and the name
	 * plus a suffix constant for each box, so a name "Cmd" yields "CmdExact", "CmdRegex" and so
	 * on.
	 */
	public FilterManager(ActivityConfigDynamic activity, PreferenceGroup prefgroup, String varName)
	{
		init(
				activity,
				(EditTextPreference) activity.getInputPreference(prefgroup,varName,EditTextPreference.class), 
				(TwoStatePreference) activity.getInputPreference(prefgroup,varName+EXACT,CheckBoxPreference.class), 
				(TwoStatePreference) activity.getInputPreference(prefgroup,varName+REGEX,CheckBoxPreference.class), 
				(TwoStatePreference) activity.getInputPreference(prefgroup,varName+CASE_INSENSITIVE,CheckBoxPreference.class),
				(TwoStatePreference) activity.getInputPreference(prefgroup,varName+MATCHES_ALL,CheckBoxPreference.class),
				(TwoStatePreference) activity.getInputPreference(prefgroup,varName+INVERT,CheckBoxPreference.class));
	}
	public FilterManager(ActivityConfigDynamic activity, String homeScreenName, String varName)
	{
		// The group is found under the fixed-up home screen name with "Settings" appended.
		this(activity, (PreferenceGroup) activity.findPreference(ActivityConfigDynamic.fixInputFieldName(homeScreenName)+"Settings"), varName);
	}	
	
	public FilterManager(ActivityConfigDynamic activity, String varName)
	{
		// Searches the whole preference screen as the group.
		this(activity, activity.getPreferenceScreen(), varName);
	}
	
	public FilterManager(PreferenceActivitySingleInAppFullVersion activity, EditTextPreference txtPref, CheckBoxPreference exactPref, CheckBoxPreference regexPref, CheckBoxPreference caseInsensitivePref, CheckBoxPreference containsAllPref, CheckBoxPreference invertPref) 
	{
		init(activity, txtPref, exactPref, regexPref, caseInsensitivePref, containsAllPref, invertPref);
	}

	/**
	 * A resource id of 0 for any check box yields null through getCheckbox; the text field id gets
	 * no such check.
	 */
	public FilterManager(PreferenceActivitySingleInAppFullVersion activity, int resIdEditText, int resIdExact, int resIdRegex, int resIdCaseInsensitive, int resIdContainsAll, int resIdInvert) 
	{
		this(activity, (EditTextPreference)activity.findPreference(activity.getString(resIdEditText)), 
				getCheckbox(activity, resIdExact), 
				getCheckbox(activity, resIdRegex),
				getCheckbox(activity, resIdCaseInsensitive),
				getCheckbox(activity, resIdContainsAll),
				getCheckbox(activity, resIdInvert)
				);
	}
	
	/**
	 * Returns null for resource id 0 so a caller can leave an option box out.
	 */
	private static CheckBoxPreference getCheckbox(PreferenceActivitySingleInAppFullVersion activity, int resId)
	{
		return resId==0?null:(CheckBoxPreference)activity.findPreference(activity.getString(resId));
	}
	
	private void init(PreferenceActivitySingleInAppFullVersion activity, EditTextPreference txtPref, TwoStatePreference exactPref, TwoStatePreference regexPref, TwoStatePreference caseInsensitivePref, TwoStatePreference containsAllPref, TwoStatePreference invertPref) 
	{
		this.activity = activity;
		this.filtertextPref = txtPref;
		this.filtertextexactPref = exactPref;
		this.filtertextregexPref = regexPref;
		this.filtertextcaseinsensitivePref = caseInsensitivePref;
		this.filtertextcontainsallPref = containsAllPref;
		this.filtertextinvertPref = invertPref;
		
		// The change listener receives the value before it is stored, which is why the new string
		// is passed on rather than read back with getText.
		filtertextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String stringValue = (String) newValue;
				manageMatchPrefs(stringValue);
				return true;
			}
		});
	
		// Click listeners run after a box has toggled, so manageMatchPrefs sees the new checked
		// state. Only the match-all and invert boxes are guarded against null here.
		filtertextexactPref.setOnPreferenceClickListener(getChangeListener());
		filtertextregexPref.setOnPreferenceClickListener(getChangeListener());
		filtertextcaseinsensitivePref.setOnPreferenceClickListener(getChangeListener());
		if (filtertextcontainsallPref!=null) filtertextcontainsallPref.setOnPreferenceClickListener(getChangeListener());
		if (filtertextinvertPref!=null) filtertextinvertPref.setOnPreferenceClickListener(getChangeListener());
	
	
		// Applies the rules once to the stored text and box states.
		manageMatchPrefs();
	}
	
	public void manageEnabledPrefs(String filterText, TwoStatePreference regexPref, TwoStatePreference exactPref, TwoStatePreference caseInsensitivePref, TwoStatePreference containsAllPref, TwoStatePreference invertPref)
	{
		// All five checked flags are read before anything changes, so the enable rules below use
		// the states as they were at the call; a null box counts as unchecked.
		boolean regexEnabled = regexPref==null?false:regexPref.isChecked();
		boolean exactEnabled = exactPref==null?false:exactPref.isChecked();
		boolean caseInsensitiveEnabled = caseInsensitivePref==null?false:caseInsensitivePref.isChecked();
		boolean containsAll = containsAllPref==null?false:containsAllPref.isChecked();
		boolean invert = invertPref==null?false:invertPref.isChecked();
		boolean noFilterEnabled = filterText==null || filterText.equals("");
		
		// Empty or null text unchecks and disables every box present, so no stale option survives
		// clearing the filter.
		if (noFilterEnabled){
			if (exactPref!=null) {
				exactPref.setChecked(false);
				exactPref.setEnabled(false);
			}
			if (caseInsensitivePref!=null){
				caseInsensitivePref.setChecked(false);
				caseInsensitivePref.setEnabled(false);
			}
			if(regexPref!=null){
				regexPref.setChecked(false);
				regexPref.setEnabled(false);
			}
			if (containsAllPref!=null){
				containsAllPref.setChecked(false);
				containsAllPref.setEnabled(false);
			}
			if (invertPref!=null){
				invertPref.setChecked(false);
				invertPref.setEnabled(false);
			}
		}
		else {
			// Regex excludes exact, case-insensitive and match-all, and exact excludes match-all.
			// Example: with regex checked, exact, case-insensitive and match-all become disabled.
			// With exact checked, regex and match-all become disabled while case-insensitive stays
			// enabled. Disabling leaves a box's checked state as it is, and invert stays enabled
			// whenever there is text.
			if (exactPref!=null) exactPref.setEnabled(!regexEnabled && !containsAll);
			if (caseInsensitivePref!=null) caseInsensitivePref.setEnabled(!regexEnabled);
			if(regexPref!=null) regexPref.setEnabled(!exactEnabled && !caseInsensitiveEnabled && !containsAll);
			if (containsAllPref!=null) containsAllPref.setEnabled(!exactEnabled && !regexEnabled);
			if (invertPref!=null) invertPref.setEnabled(true);
		}
	}
	
	private void manageMatchPrefs(String filterText)
	{
		manageEnabledPrefs(filterText, filtertextregexPref, filtertextexactPref, filtertextcaseinsensitivePref,filtertextcontainsallPref, filtertextinvertPref);
	}
	/**
	 * Reads the stored text, for calls that have no pending value, such as after a box click or at
	 * setup.
	 */
	private void manageMatchPrefs() {
		manageMatchPrefs(filtertextPref.getText());
	}
	
	private Preference.OnPreferenceClickListener getChangeListener()
	{
		return new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				manageMatchPrefs();
				return true;
			}
		};
	}
}
