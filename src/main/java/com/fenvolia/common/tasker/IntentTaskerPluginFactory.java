/*
 * Turns intents into typed plugin objects. Subclasses implement get(Intent), and getFromPref
 * rebuilds a plugin from an intent URI stored in a preference.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Prefs;

import java.net.URISyntaxException;

public abstract class IntentTaskerPluginFactory<TIntent extends IntentTaskerPlugin> {
	protected Context context;
	public IntentTaskerPluginFactory(Context context) {
		this.context = context;
	}


	public abstract TIntent get(Intent intent) ;
	/**
	 * The remote and isClone flags are ignored unless a subclass overrides this.
	 */
	public TIntent get(Intent intent, boolean remote, boolean isClone) {
		return get(intent);
	}
	
	/**
	 * Returns null here, so getFromPref gives null unless a subclass overrides this.
	 */
	public TIntent getFromRegularIntent(Intent intent) {
		return null;
	}
	
	public TIntent getFromPref(String pref) {
		String value = Prefs.getString(context, pref);
		if (value != null) {
			Intent intent;
			try {
				// A malformed URI is logged, and the method then returns null.
				intent = Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					String key = context.getString(AppResources.string.config_tasker_plugin_type_id);
					// Stores the type-id extra again through setTaskerValue under the same key
					// before the intent is handed on.
					IntentTaskerPlugin.setTaskerValue(intent, key, intent.getStringExtra(key));
					return getFromRegularIntent(intent);
				}
			} catch (URISyntaxException e) {
				com.fenvolia.common.Util.logException(context, e);
			}
			
		}
		return null;
	}
}
