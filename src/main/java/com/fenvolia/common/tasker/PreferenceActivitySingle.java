/*
 * onCreate reads the plug-in from the launching intent, adds missing defaults, inflates the
 * preference xml and, only on a fresh start, copies the plug-in's values into the preferences.
 * finishWithTaskerIntent copies them back, validates them, and adds the blurb and variable list
 * before returning the plug-in as the result. Both copies visit every preference that has a key
 * and dispatch on its type to a DoDependingOnPrefType strategy (load, save or reset), so each
 * preference key must equal the plug-in's bundle key. Helpers fill app pickers and run the
 * optional lite dialog and banner.
 */
package com.fenvolia.common.tasker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.fenvolia.common.AdManager;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * A plug-in's config screen, as Tasker opens it with its edit intent: the plug-in in the intent's
 * bundle (com.twofortyfouram.locale.intent.extra.BUNDLE) fills the preferences of getLayoutId(),
 * whose keys are the plug-in's keys; accepting writes the preferences back into the plug-in and
 * returns it to Tasker with its blurb. Lite users see the ads first (shouldShowAds).
 */
public abstract class PreferenceActivitySingle<TIntent extends IntentTaskerPlugin> extends PreferenceActivity {
	/**
	 * The variables the plug-in sets, offered by Tasker in the task ("%name\nLabel\nDescription").
	 */
	public static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
	/**
	 * How long Tasker waits for the plug-in's result.
	 */
	public static final String EXTRA_REQUESTED_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";

	/**
	 * Same object as this, kept for use inside anonymous listeners.
	 */
	protected PreferenceActivity context;
	protected Dialog dialogAds;
	/**
	 * Created once in onCreate and edited in place by load, save and reset; finishWithTaskerIntent
	 * returns this very object.
	 */
	private TIntent taskerIntent;
	private AdManager ads;

	/**
	 * The xml of the preferences.
	 */
	protected abstract int getLayoutId();

	/**
	 * The plug-in read from Tasker's edit intent; the intent has no bundle for a new one.
	 */
	protected abstract TIntent instantiateTaskerIntent(Intent intent);

	/**
	 * False keeps the screen open on accept.
	 */
	protected abstract boolean isResultValid(TIntent result);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		taskerIntent = instantiateTaskerIntent(getIntent());
		// Defaults go in before the preferences are loaded, so a new plug-in's screen already
		// shows them.
		taskerIntent.setDefaultValues();
		// The preferences must exist before doForPrefs, which finds them by key.
		addPreferencesFromResource(getLayoutId());
		// After a restart the preferences already hold what the user changed.
		if (savedInstanceState == null)
			doForPrefs(getDoDependingOnPrefTypeForLoad(), taskerIntent);
		showAds();
		// Subclasses hook in here, after the ad setup; on a fresh start the preferences are
		// already filled from the plug-in.
		doAfterOnCreated();
	}

	protected void doAfterOnCreated() {
	}

	public TIntent getTaskerIntent() {
		return taskerIntent;
	}

	/**
	 * Writes the preferences into the plug-in and returns it to Tasker with its blurb, the keys whose
	 * values Tasker replaces variables in and the variables it sets. False if the result is not valid.
	 */
	public boolean finishWithTaskerIntent() {
		TIntent result = getTaskerIntent();
		// Saving happens before validation, so a rejected result still holds the edited values
		// when the user tries again.
		doForPrefs(getDoDependingOnPrefTypeForSave(), result);
		if (!isResultValid(result))
			return false;
		// The blurb and replaceable keys are built only after validation, from the saved values.
		result.setExtraStringBlurb();
		result.setVariablesToReplaceFromKeys();
		// Copied, so fillManualVarNames can add entries without changing the plug-in's own list.
		ArrayList<TaskerVariableClass> vars = new ArrayList<TaskerVariableClass>(result.getSelectedTaskerVariables());
		fillManualVarNames(result, vars);
		// Each variable's toString becomes one entry; with no variables the extra is left out
		// entirely.
		if (vars.size() > 0) {
			String[] relevantVariables = new String[vars.size()];
			for (int i = 0; i < vars.size(); i++) {
				relevantVariables[i] = vars.get(i).toString();
			}
			result.putExtra(EXTRA_RELEVANT_VARIABLES, relevantVariables);
		}
		int timeout = getRequestedTimeout(result);
		// A zero or negative timeout leaves the extra out.
		if (timeout > 0)
			result.putExtra(EXTRA_REQUESTED_TIMEOUT, timeout);
		// The plug-in intent itself is the result, so every extra put on it, bundle and blurb
		// included, reaches the caller.
		setResult(RESULT_OK, result);
		finish();
		return true;
	}

	/**
	 * The milliseconds Tasker should wait for the result; 0 asks for nothing.
	 */
	protected int getRequestedTimeout(TIntent intent) {
		return 0;
	}

	protected String getVarNamePrefix() {
		// Taken from the plug-in, so the names offered here use the same prefix as the plug-in's
		// variables.
		return getTaskerIntent().getVarNamePrefix();
	}

	/**
	 * Variables beside the plug-in's selected ones.
	 */
	protected void fillManualVarNames(TIntent result, ArrayList<TaskerVariableClass> list) {
	}

	/**
	 * The named groups of a regex command, e.g. "(?&lt;name&gt;.*)" gives %name.
	 */
	protected void fillRegexGroupNames(Boolean regex, String command, ArrayList<TaskerVariableClass> list) {
		for (String name : Util.getRegexGroupNames(regex, command)) {
			list.add(new TaskerVariableClass("", name, name, null, false));
		}
	}

	protected void addVars(Class<?> cls, ArrayList<TaskerVariableClass> list) {
		// Reads variable descriptions from cls through BroadcastReceiverQuery, using this screen's
		// prefix.
		list.addAll(BroadcastReceiverQuery.getTaskerVariableClassesFromClass(context, getVarNamePrefix(), cls, true));
	}

	/**
	 * The user's variable names; with array the last one also takes the remaining values as an array
	 * (as IntentTaskerActionPlugin.setVarsAndValuesFromNamesAndValues fills them).
	 */
	protected void fillVarNamesFromNamesAndValues(ArrayList<TaskerVariableClass> list, ArrayList<String> names, Boolean array) {
		if (names == null)
			return;
		for (String name : names) {
			list.add(new TaskerVariableClass("", Util.getVariableCompatibleName(name), name, null, false));
		}
		// Names [a, b] with array true give entries a, b and a second b marked Multiple; array
		// null or false, or an empty list, adds no extra entry.
		if (array != null && array && names.size() > 0) {
			String last = names.get(names.size() - 1);
			list.add(new TaskerVariableClass("", Util.getVariableCompatibleName(last), last, null, true));
		}
	}

	/**
	 * Regex excludes exact and case-insensitive; without text all three are off.
	 */
	protected void manageEnabledPrefs(String text, int regexResId, int exactResId, int caseInsensitiveResId) {
		TwoStatePreference regex = (TwoStatePreference) findPreference(getString(regexResId));
		TwoStatePreference exact = (TwoStatePreference) findPreference(getString(exactResId));
		TwoStatePreference caseInsensitive = (TwoStatePreference) findPreference(getString(caseInsensitiveResId));
		// Empty text also unchecks all three, so no matching mode is saved when there is no text
		// to match.
		if (Util.isEmpty(text)) {
			for (TwoStatePreference pref : Arrays.asList(regex, exact, caseInsensitive)) {
				pref.setChecked(false);
				pref.setEnabled(false);
			}
			return;
		}
		// Each side disables the other: a checked regex greys out exact and case-insensitive, and
		// either of those greys out regex. The states come from the current checks, so this must
		// run again after each change.
		exact.setEnabled(!regex.isChecked());
		caseInsensitive.setEnabled(!regex.isChecked());
		regex.setEnabled(!exact.isChecked() && !caseInsensitive.isChecked());
	}

	protected void notifyException(Throwable e) {
		Util.reportException(context, e);
	}

	// ---- preferences and plug-in values

	/**
	 * What to do with one preference, by its type.
	 */
	public interface DoDependingOnPrefType<TIntent> {
		void doForEditText(TIntent intent, EditTextPreference pref, String key);

		void doForList(TIntent intent, ListPreference pref, String key);

		void doForMultiSelectList(TIntent intent, MultiSelectListPreference pref, String key);

		void doForTwoState(TIntent intent, TwoStatePreference pref, String key);
	}

	/**
	 * A preference of any other type, or a key with no preference, is passed over.
	 */
	protected void doForPref(DoDependingOnPrefType<TIntent> doer, TIntent intent, String key) {
		Preference pref = findPreference(key);
		if (pref instanceof EditTextPreference)
			doer.doForEditText(intent, (EditTextPreference) pref, key);
		else if (pref instanceof ListPreference)
			doer.doForList(intent, (ListPreference) pref, key);
		else if (pref instanceof MultiSelectListPreference)
			doer.doForMultiSelectList(intent, (MultiSelectListPreference) pref, key);
		else if (pref instanceof TwoStatePreference)
			doer.doForTwoState(intent, (TwoStatePreference) pref, key);
	}

	/**
	 * Every preference with a key, in groups too.
	 */
	protected void doForPrefs(DoDependingOnPrefType<TIntent> doer, TIntent intent) {
		// Keys are collected depth-first in screen order, then each one is looked up again with
		// findPreference.
		for (String key : getPrefKeys(getPreferenceScreen(), new ArrayList<String>())) {
			doForPref(doer, intent, key);
		}
	}

	private static ArrayList<String> getPrefKeys(PreferenceGroup group, ArrayList<String> keys) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			// A group adds only its children's keys, never its own.
			if (pref instanceof PreferenceGroup)
				getPrefKeys((PreferenceGroup) pref, keys);
			else if (pref.getKey() != null)
				keys.add(pref.getKey());
		}
		return keys;
	}

	/**
	 * Plug-in value into the preference; a missing value clears it.
	 */
	protected DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForLoad() {
		return new DoDependingOnPrefType<TIntent>() {
			@Override
			public void doForEditText(TIntent intent, EditTextPreference pref, String key) {
				pref.setText(intent.getTaskerValue(key));
			}

			@Override
			public void doForList(TIntent intent, ListPreference pref, String key) {
				pref.setValue(intent.getTaskerValue(key));
			}

			@Override
			public void doForMultiSelectList(TIntent intent, MultiSelectListPreference pref, String key) {
				Object value = intent.getExtraBundle().get(key);
				// Only a String[] fills the selection, which is the form save stores through
				// setTaskerValue; any other stored type gives an empty set.
				pref.setValues(value instanceof String[] ? new HashSet<String>(Arrays.asList((String[]) value)) : new HashSet<String>());
			}

			@Override
			public void doForTwoState(TIntent intent, TwoStatePreference pref, String key) {
				// parseBoolean is true only for "true", ignoring case, so a missing value leaves
				// the switch off.
				pref.setChecked(Boolean.parseBoolean(intent.getTaskerValue(key)));
			}
		};
	}

	/**
	 * Preference value into the plug-in; an empty one removes the key.
	 */
	protected DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForSave() {
		return new DoDependingOnPrefType<TIntent>() {
			@Override
			public void doForEditText(TIntent intent, EditTextPreference pref, String key) {
				// Removing the key for empty text means the next setDefaultValues fills it with
				// its default again.
				intent.setTaskerValue(key, Util.isEmpty(pref.getText()) ? null : pref.getText());
			}

			@Override
			public void doForList(TIntent intent, ListPreference pref, String key) {
				// A null list value also removes the key, through setTaskerValue.
				intent.setTaskerValue(key, pref.getValue());
			}

			@Override
			public void doForMultiSelectList(TIntent intent, MultiSelectListPreference pref, String key) {
				// The set is copied into a list, which setTaskerValue stores as a String[].
				intent.setTaskerValue(key, pref.getValues().isEmpty() ? null : new ArrayList<String>(pref.getValues()));
			}

			@Override
			public void doForTwoState(TIntent intent, TwoStatePreference pref, String key) {
				// Always stored as a Boolean, even when false, so unlike text a switch never falls
				// back to its default.
				intent.setTaskerValue(key, pref.isChecked());
			}
		};
	}

	/**
	 * Clears the preference and removes its key from the plug-in.
	 */
	protected DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForReset() {
		// Clears each preference on screen and removes its key from the plug-in, so the two agree
		// without a save.
		return new DoDependingOnPrefType<TIntent>() {
			@Override
			public void doForEditText(TIntent intent, EditTextPreference pref, String key) {
				pref.setText(null);
				intent.setTaskerValue(key, null);
			}

			@Override
			public void doForList(TIntent intent, ListPreference pref, String key) {
				pref.setValue(null);
				intent.setTaskerValue(key, null);
			}

			@Override
			public void doForMultiSelectList(TIntent intent, MultiSelectListPreference pref, String key) {
				pref.setValues(new HashSet<String>());
				intent.setTaskerValue(key, null);
			}

			@Override
			public void doForTwoState(TIntent intent, TwoStatePreference pref, String key) {
				pref.setChecked(false);
				intent.setTaskerValue(key, null);
			}
		};
	}

	// ---- list preferences

	public static <T, TList extends ArrayList<T>> void setListPreferenceValues(MultiSelectListPreference prefGroupNames, TList appNamesWithTypes, Functions.Func<T, String> nameGetter, Functions.Func<T, String> valueGetter) {
		String[] names = new String[appNamesWithTypes.size()];
		String[] values = new String[appNamesWithTypes.size()];
		// Entries and values stay paired by index; each getter is called once per item, in list
		// order.
		for (int i = 0; i < appNamesWithTypes.size(); i++) {
			names[i] = nameGetter.call(appNamesWithTypes.get(i));
			values[i] = valueGetter.call(appNamesWithTypes.get(i));
		}
		prefGroupNames.setEntries(names);
		prefGroupNames.setEntryValues(values);
	}

	/**
	 * Every installed app, since any app can post notifications.
	 */
	public static void setMultiListAppsNotifications(Context context, final MultiSelectListPreference prefApps) {
		PackageManager packageManager = context.getPackageManager();
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		// Every installed package is included, and the list is copied into an ArrayList because
		// the sorting helper takes one.
		for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
			apps.add(app);
		}
		setMultiListApps(packageManager, prefApps, apps);
	}

	/**
	 * The apps in the launcher, under the preference key key.
	 */
	public static void setMultiListApps(Context context, final MultiSelectListPreference prefApps, String key) {
		PackageManager packageManager = context.getPackageManager();
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		// Entries come per launcher activity and are not merged by package.
		List<ResolveInfo> launchables = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		for (ResolveInfo launchable : launchables) {
			apps.add(launchable.activityInfo.applicationInfo);
		}
		// The preference's key is changed before it is filled, so doForPrefs reaches it under key.
		prefApps.setKey(key);
		setMultiListApps(packageManager, prefApps, apps);
	}

	/**
	 * Sorted by name; the values are the package names.
	 */
	private static void setMultiListApps(final PackageManager packageManager, MultiSelectListPreference prefApps, ArrayList<ApplicationInfo> apps) {
		Collections.sort(apps, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
				// Sorted by visible label, ignoring case; labels are loaded from the package
				// manager on every comparison.
				return lhs.loadLabel(packageManager).toString().compareToIgnoreCase(rhs.loadLabel(packageManager).toString());
			}
		});
		setListPreferenceValues(prefApps, apps, new Functions.Func<ApplicationInfo, String>() {
			@Override
			public String call(ApplicationInfo input) {
				return input.loadLabel(packageManager).toString();
			}
		}, new Functions.Func<ApplicationInfo, String>() {
			@Override
			public String call(ApplicationInfo input) {
				return input.packageName;
			}
		});
	}

	// ---- ads

	protected boolean shouldShowAds() {
		return false;
	}

	protected boolean shouldShowAdsAdmob() {
		return false;
	}

	/**
	 * For screens without settings of their own, which can return as soon as the ads are closed.
	 */
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	protected boolean shouldCloseAfterAds() {
		return false;
	}

	/**
	 * A lite user gets a dialog before the settings (closing it calls doAfterClosingAds) and the
	 * banner above them.
	 */
	private void showAds() {
		// The banner is set up independently of the dialog, so either can be on without the other.
		if (shouldShowAdsAdmob())
			ads = new AdManager(this, true, false);
		if (!shouldShowAds())
			return;
		// The OK button only dismisses, so every way of closing the dialog ends in the listener
		// below.
		dialogAds = new AlertDialog.Builder(this)
				.setTitle("Lite Version")
				.setMessage("You're using the lite version of " + Util.getAppName() + ".")
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialogAds.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cleared first so onDestroy does not dismiss it again; the follow-up is skipped
				// when the activity is already finishing.
				dialogAds = null;
				if (!isFinishing())
					doAfterClosingAds();
			}
		});
		dialogAds.show();
	}

	protected void doAfterClosingAds() {
		// With neither flag set, the dialog just closes and the settings stay in use.
		if (shouldFinishWithTaskerIntentAfterAds())
			finishWithTaskerIntent();
		else if (shouldCloseAfterAds())
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner resumes after the activity does and pauses before it, following visibility.
		if (ads != null)
			ads.resumeBanner();
	}

	@Override
	protected void onPause() {
		if (ads != null)
			ads.pauseBanner();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes an ad dialog that is still open, so its window does not outlive the activity.
		Util.dismiss(dialogAds);
		super.onDestroy();
	}
}
