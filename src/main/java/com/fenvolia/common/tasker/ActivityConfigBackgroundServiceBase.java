/*
 * Preference screen for a background service: the service toggle, persistent notification,
 * notification title, text and icon, and LED color and on/off times. onCreate looks up these
 * preferences by key, wires their listeners and enables or disables the dependent options to match
 * the toggle. Turning the toggle off also passes each option to doForPref with the handler from
 * getDoDependingOnPrefTypeForReset. Picking an icon launches an image chooser, and
 * onActivityResult copies the chosen image into a local file named by the subclass and writes that
 * path into the icon preference. Subclasses supply the file name, the logging and the service
 * name.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.FileUtil;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.dialogs.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The type parameter is the intent type the subclass configures; the layout is fixed to
 * config_background_service.
 */
public abstract class ActivityConfigBackgroundServiceBase<TIntent extends IntentBackgroundServiceBase>	extends PreferenceActivitySingleInAppFullVersion<TIntent>{
	CheckBoxPreference startPref;
	CheckBoxPreference persistentnotificationPref;
	EditTextPreference notificationtitlePref;
	EditTextPreference notificationtextPref;
	EditTextPreference notificationiconPref;
	ListPreference ledcolorPref;
	EditTextPreference ledonPref;
EditTextPreference ledoffPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each preference is found by its string-resource key, so a layout lacking a key leaves
		// that field null.
		startPref = (CheckBoxPreference) findPreference(getString(AppResources.StringIds.config_continuous));
		persistentnotificationPref = (CheckBoxPreference) findPreference(getString(AppResources.StringIds.config_PersistentNotification));
		notificationtitlePref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_NotificationTitle));
		notificationtextPref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_NotificationText));
		notificationiconPref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_NotificationIcon));
		ledcolorPref = (ListPreference) findPreference(getString(AppResources.StringIds.config_LedColor));
		ledonPref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_LedOn));
		ledoffPref = (EditTextPreference) findPreference(getString(AppResources.StringIds.config_LedOff));

		// Without the service toggle no listener is wired and the options stay as the layout
		// defines them. When the toggle exists, the notification preferences used below are
		// expected to exist too.
		if (startPref == null) return;
		// Returning true accepts the new value. The new value is used because the checkbox has not
		// yet stored it when this listener runs.
		startPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean enabled = (Boolean) newValue;
				enableStartOptions(enabled);
				return true;
			}
		});
		// The toggle's title is the subclass's service name followed by " Service".
		startPref.setTitle(getServiceName() + " Service");
		// This and the listeners below accept every value without acting on it.
		persistentnotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean enabled = (Boolean) newValue;
				return true;
			}
		});
		notificationtitlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String enabled = (String) newValue;
				return true;
			}
		});
		notificationtextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String enabled = (String) newValue;
				return true;
			}
		});
		notificationiconPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String enabled = (String) newValue;
				return true;
			}
		});
		persistentnotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});
		notificationtitlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});
		notificationtextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});
		// Opens a content chooser limited to images; the pick comes back in onActivityResult under
		// PICK_FILE_REQ_PICTURE.
		notificationiconPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent chooseFile;
				chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
				chooseFile.setType("image/*");
				startActivityForResult(chooseFile, PICK_FILE_REQ_PICTURE);
				return true;
			}
		});
		// Applies the stored toggle state once at start, so the options match the toggle before
		// any change is made.
		enableStartOptions(startPref.isChecked());


	}

	/**
	 * Request code that ties the chooser's result back to the icon preference.
	 */
	private static final int PICK_FILE_REQ_PICTURE = 14111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick delivers no data, so nothing is done.
		if (data == null) {
			return;
		}
		Uri uri = data.getData();
		switch (requestCode) {
		case PICK_FILE_REQ_PICTURE:
			// Copies the picked content to a local file named by getIconTempFileName and yields
			// its path, or null when copying fails. An IOException is passed to the callback and
			// written to the subclass log.
			final String file = FileUtil.copyToLocal(context, uri, getIconTempFileName(), new ResultCallback<IOException>() {
				@Override
				public void run(IOException result) {
					insertLogSystem(result.getMessage());
				}
			});
			if (file !=null) {
				// The icon preference is updated only inside the dialog's runnable, and its open
				// edit dialog is refreshed so that it shows the new path.
				DialogHelper.showDialog(context, "Success", "Copied image to local directory to easily reuse it", new Runnable() {
					@Override
					public void run() {
						if (notificationiconPref!=null) {
							notificationiconPref.setText(file);
							Util.updateDialog(notificationiconPref.getDialog());
						}
					}
				});
			}
			else {
				DialogHelper.showDialog(context, "Error", "Couldn't open file.");

			}
		default:
			break;
		}

	}

	protected abstract String getIconTempFileName();

	protected abstract void insertLogSystem(String message);

	protected abstract String getServiceName();

	/**
	 * When disabling, each option's key is first passed to doForPref with the reset handler and
	 * the current tasker intent, and the option is then greyed out. Enabling only re-enables the
	 * options and leaves their values alone.
	 */
	protected void enableStartOptions(boolean enabled) {
		for (Preference pref:getStartPrefs()){
			if (!enabled) 
				doForPref(getDoDependingOnPrefTypeForReset(), getTaskerIntent(), pref.getKey());
			pref.setEnabled(enabled);
		}
	}

	/**
	 * Lists the options controlled by the service toggle; subclasses can override this to add
	 * their own.
	 */
	protected ArrayList<Preference> getStartPrefs() {
		ArrayList<Preference> prefs = new ArrayList<Preference>();
		prefs.add(persistentnotificationPref);
		prefs.add(notificationtitlePref);
		prefs.add(notificationtextPref);
		prefs.add(notificationiconPref);
		prefs.add(ledcolorPref);
		prefs.add(ledonPref);
		prefs.add(ledoffPref);
		return prefs;
	}



	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.config_background_service;
	}

	/**
	 * Every configured result is accepted.
	 */
	@Override
	protected boolean isResultValid(TIntent result) {
		return true;
	}



	/**
	 * After ads the screen stays open instead of closing or finishing with the tasker intent.
	 */
	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

}
