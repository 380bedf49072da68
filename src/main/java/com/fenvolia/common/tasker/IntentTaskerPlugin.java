/*
 * The plug-in is itself an Intent, so the same object can be returned as an activity result and
 * rebuilt from the intents Tasker sends back. All settings live in one Bundle extra, addressed by
 * keys made from string resources plus keyPostfix, and setTaskerValue and getTaskerValue convert
 * values on the way in and out. Constructors that run the checks give the bundle a type, which is
 * the class name, and a random instance id; isOfType and getPluginInstanceID read these back.
 * Subclasses register keys in addKeysToList, supply defaults and blurb text, and mark getters with
 * TaskerVariable so that getLocalVarAndValues can turn them into variables by reflection.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common8.NotificationInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * A plug-in's stored settings, as the intent that goes to and comes back from Tasker: the Locale
 * bundle (com.twofortyfouram.locale.intent.extra.BUNDLE) holds the Tasker values under the keys the
 * plug-in registers, plus its type and instance id; the blurb is the one-line summary Tasker shows.
 * It also turns the plug-in's results into Tasker variables.
 */
public abstract class IntentTaskerPlugin extends Intent {
	/**
	 * The host reads extras under these exact names, so none of them can be renamed.
	 */
	public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	public static final String EXTRA_STRING_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	public static final String ACTION_REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
	public static final String EXTRA_ACTIVITY = "com.twofortyfouram.locale.intent.extra.ACTIVITY";
	/**
	 * The last message RequestQuerySetOk stores for the conditions of a config activity: any text but
	 * BroadcastReceiverQuery's consumed mark counts as a valid message.
	 */
	private static final String MESSAGE_OK = "ok";

	/**
	 * Every lookup by resource id goes through this; the IntentTaskerPlugin(Intent) constructor is
	 * the only one that leaves it unset, and getString then cannot work.
	 */
	protected Context context;
	/**
	 * The intent this plug-in was read from (Tasker's fire or query intent); null for a new one.
	 */
	protected Intent originalIntent;
	/**
	 * Appended to every key built from a resource id. For example, resource text "command" with
	 * postfix "2" gives the key "command2".
	 */
	private String keyPostfix = "";
	/**
	 * The add...Key methods work only from inside addKeysToList, because these lists stay null
	 * until buildKeys creates them.
	 */
	private ArrayList<String> stringKeys;
	private ArrayList<String> booleanKeys;
	private ArrayList<String> setKeys;

	/**
	 * A value that a new plug-in gets for a key that has none.
	 */
	public static class DefaultValue {
		private String key;
		private Object value;

		public DefaultValue(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}
	}

	/**
	 * From an intent that holds a plug-in bundle (Tasker's fire or query intent, or the edit intent).
	 */
	public IntentTaskerPlugin(Context context, Intent originalIntent) {
		this(context, originalIntent, true);
	}

	/**
	 * Any of the three flags asks for the checks of the doChecks constructor.
	 */
	public IntentTaskerPlugin(Context context, Intent intentFromPlugin,
			boolean checkSettings, boolean checkUpdate, boolean checkChangeID) {
		this(context, intentFromPlugin, checkSettings || checkUpdate || checkChangeID);
	}

	/**
	 * With doChecks a bundle without type or instance id gets them.
	 */
	public IntentTaskerPlugin(Context context, Intent originalIntent, boolean doChecks) {
		this.context = context;
		// The source is read before checkIds, so the checks fill in only what the source bundle
		// lacks and an edited plug-in keeps its existing instance id.
		if (originalIntent != null)
			initFromIntent(originalIntent);
		if (doChecks)
			checkIds();
	}

	/**
	 * A new plug-in whose keys by resource id end in keyPostfixOverride.
	 */
	public IntentTaskerPlugin(Context context, String keyPostfixOverride) {
		this(context);
		// A null override counts as no postfix, so getKey never appends the text "null".
		this.keyPostfix = keyPostfixOverride == null ? "" : keyPostfixOverride;
	}

	/**
	 * A new plug-in, with its type and a new instance id.
	 */
	public IntentTaskerPlugin(Context context) {
		this(context, (Intent) null, true);
	}

	/**
	 * A copy of defaultIntent, without a context.
	 */
	public IntentTaskerPlugin(Intent defaultIntent) {
		// Takes the action, data and extras of defaultIntent through Intent's copy constructor; no
		// checks run and context stays null.
		super(defaultIntent);
		this.originalIntent = defaultIntent;
	}

	/**
	 * A new plug-in; skipChecks leaves its bundle empty (no type, no instance id).
	 */
	public IntentTaskerPlugin(Context context, boolean skipChecks) {
		this(context, (Intent) null, !skipChecks);
	}

	protected void initFromIntent(Intent originalIntent) {
		// The bundle is copied, so putting or removing keys here leaves the source bundle
		// unchanged. The blurb is carried over as well, so an unchanged plug-in keeps its summary.
		this.originalIntent = originalIntent;
		setExtraBundle(originalIntent);
		putExtra(EXTRA_STRING_BLURB, originalIntent.getStringExtra(EXTRA_STRING_BLURB));
	}

	private void checkIds() {
		String typeKey = getString(AppResources.string.config_tasker_plugin_type_id);
		// The stored type is the concrete class name, which isOfType later compares against; an
		// existing type is kept.
		if (getTaskerValue(typeKey) == null)
			setTaskerValue(typeKey, getClass().getName());
		String instanceKey = getString(AppResources.StringIds.config_tasker_plugin_instance_id);
		// A random UUID makes each new instance distinct; only a bundle without an id gets one.
		if (getTaskerValue(instanceKey) == null)
			setTaskerValue(instanceKey, UUID.randomUUID().toString());
	}

	public Context getContext() {
		return context;
	}

	public String getString(int resId) {
		return context.getString(resId);
	}

	private String getKey(int resId) {
		// getString needs context, so no key by resource id can be built without it.
		return getString(resId) + keyPostfix;
	}

	// ---- bundle and blurb

	public Bundle getExtraBundle() {
		Bundle bundle = getBundleExtra(EXTRA_BUNDLE);
		// An empty bundle is attached on first use, so callers never get null and writes to the
		// returned bundle land in this intent's extra.
		if (bundle == null) {
			bundle = new Bundle();
			putExtra(EXTRA_BUNDLE, bundle);
		}
		return bundle;
	}

	/**
	 * Takes a copy of the intent's bundle in place of this one's.
	 */
	public void setExtraBundle(Intent intent) {
		Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
		// A source without a bundle gives an empty one, so the old settings are dropped rather
		// than kept.
		putExtra(EXTRA_BUNDLE, bundle == null ? new Bundle() : new Bundle(bundle));
	}

	/**
	 * Builds the blurb from appendToStringBlurb.
	 */
	public void setExtraStringBlurb() {
		StringBuilder blurb = new StringBuilder();
		// Subclasses supply the text through appendToStringBlurb; the result replaces any earlier
		// blurb, even when it is empty.
		appendToStringBlurb(blurb);
		setExtraStringBlurb(blurb.toString());
	}

	public void setExtraStringBlurb(String blurb) {
		putExtra(EXTRA_STRING_BLURB, blurb);
	}

	public String getExtraStringBlurb() {
		return getStringExtra(EXTRA_STRING_BLURB);
	}

	/**
	 * Empty by default, so a plug-in that overrides nothing gets an empty blurb.
	 */
	protected void appendToStringBlurb(StringBuilder blurb) {
	}

	/**
	 * Adds a "label: value" line; a null value adds nothing.
	 */
	protected void appendIfNotNull(StringBuilder blurb, String label, Object value) {
		if (value == null)
			return;
		// Lines are separated, not terminated: ("Text", "hi") followed by ("App", "x") gives
		// "Text: hi\nApp: x".
		if (blurb.length() > 0)
			blurb.append("\n");
		blurb.append(label).append(": ").append(value);
	}

	// ---- keys and Tasker values

	/**
	 * Subclasses register here the keys they store, with the add...Key methods.
	 */
	protected void addKeysToList() {
	}

	private void buildKeys() {
		// stringKeys doubles as the built flag: all three lists are created together, and
		// addKeysToList runs once per object.
		if (stringKeys == null) {
			stringKeys = new ArrayList<String>();
			booleanKeys = new ArrayList<String>();
			setKeys = new ArrayList<String>();
			addKeysToList();
		}
	}

	protected void addStringKey(int resId) {
		addStringKey(getKey(resId));
	}

	protected void addStringKey(String key) {
		// A key given as text is stored as is, without keyPostfix.
		stringKeys.add(key);
	}

	protected void addBooleanKey(int resId) {
		booleanKeys.add(getKey(resId));
	}

	protected void addSetKey(int resId) {
		setKeys.add(getKey(resId));
	}

	/**
	 * Tasker replaces the variables in the values of the string keys before it fires.
	 */
	public void setVariablesToReplaceFromKeys() {
		buildKeys();
		// Only string keys are listed; boolean and set keys are never offered for variable
		// replacement.
		TaskerPlugin.Setting.setVariableReplaceKeys(getExtraBundle(), stringKeys.toArray(new String[stringKeys.size()]));
	}

	public String getTaskerValue(int resId) {
		return getTaskerValue(getKey(resId));
	}

	public String getTaskerValue(String key) {
		// Any stored type comes back as its toString; for example, a Boolean true gives "true",
		// which the config screen parses back for switches.
		Object value = getExtraBundle().get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * The stored value as it was stored (String, Boolean, String[]), or defaultValue when there is none.
	 */
	public Object getTaskerValue(int resId, Object defaultValue) {
		Object value = getExtraBundle().get(getKey(resId));
		// Unlike the one-argument form, this returns the value with its stored type.
		return value == null ? defaultValue : value;
	}

	public ArrayList<String> getTaskerValueArrayList(int resId) {
		Object value = getExtraBundle().get(getKey(resId));
		// Accepts values stored either as an array or as a collection; a single string or a
		// missing key gives null, not a one-item list.
		if (value instanceof String[])
			return new ArrayList<String>(Arrays.asList((String[]) value));
		if (value instanceof Collection)
			return new ArrayList<String>((Collection<String>) value);
		return null;
	}

	public void setTaskerValue(int resId, Object value) {
		setTaskerValue(getKey(resId), value);
	}

	/**
	 * Null removes the key; booleans stay booleans, collections become string arrays, anything else a string.
	 */
	public void setTaskerValue(String key, Object value) {
		setTaskerValue(getExtraBundle(), key, value);
	}

	/**
	 * Sets a value in the plug-in bundle of any intent.
	 */
	public static void setTaskerValue(Intent intent, String key, String value) {
		// Unlike getExtraBundle, this works on any intent and adds the bundle there if missing;
		// the key is used as given, without a postfix.
		Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
		if (bundle == null) {
			bundle = new Bundle();
			intent.putExtra(EXTRA_BUNDLE, bundle);
		}
		setTaskerValue(bundle, key, value);
	}

	private static void setTaskerValue(Bundle bundle, String key, Object value) {
		// The order matters: String[] is tested before Collection, and anything unmatched falls
		// back to toString. An Integer 5 is therefore stored as "5" and can be read back only as a
		// string.
		if (value == null)
			bundle.remove(key);
		else if (value instanceof Boolean)
			bundle.putBoolean(key, (Boolean) value);
		else if (value instanceof String[])
			bundle.putStringArray(key, (String[]) value);
		else if (value instanceof Collection)
			bundle.putStringArray(key, ((Collection<?>) value).toArray(new String[0]));
		else
			bundle.putString(key, value.toString());
	}

	/**
	 * The entry shown for a stored list value; the value itself when it is not in the list.
	 */
	public String getEntryFromListValue(int valuesResId, int entriesResId, String value) {
		if (value == null)
			return null;
		String[] values = context.getResources().getStringArray(valuesResId);
		String[] entries = context.getResources().getStringArray(entriesResId);
		// Values and entries are matched by position. With values [a, b] and entries [Alpha,
		// Beta], value "b" gives "Beta" and "c" gives "c"; the bound check also covers an entries
		// array shorter than values.
		int index = Arrays.asList(values).indexOf(value);
		return index >= 0 && index < entries.length ? entries[index] : value;
	}

	/**
	 * The entries of several stored values, joined with ", ".
	 */
	public String getEntryFromListValue(int valuesResId, int entriesResId, ArrayList<String> values) {
		if (values == null)
			return null;
		ArrayList<String> entries = new ArrayList<String>();
		for (String value : values) {
			// Each value maps on its own, so unknown values appear as themselves in the joined
			// text.
			entries.add(getEntryFromListValue(valuesResId, entriesResId, value));
		}
		return Util.join(entries, ", ");
	}

	/**
	 * Puts the defaults of fillDefaultValues in the bundle for the keys that have no value.
	 */
	public void setDefaultValues() {
		ArrayList<DefaultValue> defaultValues = new ArrayList<DefaultValue>();
		fillDefaultValues(defaultValues);
		for (DefaultValue defaultValue : defaultValues) {
			// A key that is already present keeps its value, even when that value is false or
			// empty. Only absent keys get the default, so reopening an edited plug-in does not
			// reset it.
			if (!getExtraBundle().containsKey(defaultValue.getKey()))
				setTaskerValue(defaultValue.getKey(), defaultValue.getValue());
		}
	}

	protected void fillDefaultValues(ArrayList<DefaultValue> defaultValuesList) {
	}

	// ---- type and instance

	/**
	 * The plug-in class name stored in the intent's bundle, or null.
	 */
	public static String getTaskerIntentType(Context context, Intent intent) {
		Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
		if (bundle == null)
			return null;
		// Read under the key without a postfix, the same way checkIds stores it.
		Object type = bundle.get(context.getString(AppResources.string.config_tasker_plugin_type_id));
		return type == null ? null : type.toString();
	}

	public static boolean isOfType(Context context, Intent intent, Class<?> cls) {
		// An exact class-name match: a subclass's intent does not count as its parent's type, and
		// a bundle without a type never matches.
		return cls.getName().equals(getTaskerIntentType(context, intent));
	}

	public String getPluginInstanceID() {
		// The id is stored without keyPostfix, so every plug-in object finds it under the same key
		// whatever its postfix.
		return getTaskerValue(getString(AppResources.StringIds.config_tasker_plugin_instance_id));
	}

	protected abstract Class<?> getConfigActivity();

	/**
	 * Null means the plug-in offers no extra properties.
	 */
	protected IntentTaskerProperties<?> getProperties() {
		return null;
	}

	/**
	 * Builds of this library are not alpha builds; a subclass may say otherwise.
	 */
	protected boolean isAlpha() {
		return false;
	}

	/**
	 * No alpha subscription can be checked here, so none is held.
	 */
	protected boolean isLicensedAlpha() {
		return false;
	}

	protected void notifyAlphaNotSubscribed() {
		new NotificationInfo(context)
				.setTitle(context.getString(AppResources.StringIds.app_name) + " Alpha")
				.setText("Alpha - not subscribed")
				.notifyAutomaticType();
	}

	// ---- Tasker's request to query

	/**
	 * Asks Tasker to query the conditions and events of the config activity.
	 */
	public static int RequestQuery(Context context, Class<?> configActivity) {
		return RequestQuery(context, configActivity, null);
	}

	/**
	 * Asks Tasker to query the conditions and events of the config activity; passThrough comes back
	 * in the query, and so does the returned message id.
	 */
	public static int RequestQuery(Context context, Class<?> configActivity, Bundle passThrough) {
		Intent intent = new Intent(ACTION_REQUEST_QUERY);
		// The broadcast names the config activity class; the caller keeps the returned id to
		// recognise the query this broadcast causes.
		intent.putExtra(EXTRA_ACTIVITY, configActivity.getName());
		if (passThrough != null)
			TaskerPlugin.Event.addPassThroughData(intent, passThrough);
		int messageId = TaskerPlugin.Event.addPassThroughMessageID(intent);
		context.sendBroadcast(intent);
		return messageId;
	}

	/**
	 * Marks the last message of every condition of the config activity valid, then requests the query.
	 */
	public static int RequestQuerySetOk(Context context, Class<?> configActivity) {
		// The store is updated before the broadcast, so a query that arrives quickly already sees
		// the new messages.
		TaskerConditionIDsDB.getHelper(context).setLastMessagesForAll(MESSAGE_OK, configActivity);
		return RequestQuery(context, configActivity);
	}

	// ---- variables

	public abstract ArrayList<TaskerVariableClass> getTaskerVariables();

	public abstract ArrayList<TaskerVariableClass> getSelectedTaskerVariables();

	public abstract ArrayList<String> getFieldsToGet();

	public abstract void setFieldsToGet(ArrayList<String> strings);

	public abstract String getFieldsToGetEntry();

	/**
	 * The names (without "%") and values of the plug-in's local variables.
	 */
	public void fillLocalVarsAndValues(HashMap<String, String> vars) {
	}

	protected String getVarNamePrefix() {
		return "";
	}

	/**
	 * Null adds every variable.
	 */
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		return null;
	}

	public static HashMap<String, String> getLocalVarAndValues(Context context, String prefix, Object object) {
		return getLocalVarAndValues(context, prefix, object, null);
	}

	public static HashMap<String, String> getLocalVarAndValues(Context context, String prefix, Object object, ArrayList<String> onlyAddThese) {
		return getLocalVarAndValues(context, prefix, object, onlyAddThese, null);
	}

	/**
	 * One variable per TaskerVariable getter of the object: prefix + Name; an array gives Name1, Name2,
	 * ...; a time gives Namedate and Nametime. A non-null lastVarName names the variables in place of
	 * the prefix.
	 */
	public static HashMap<String, String> getLocalVarAndValues(Context context, String prefix, Object object, ArrayList<String> onlyAddThese, Object lastVarName) {
		HashMap<String, String> vars = new HashMap<String, String>();
		if (object == null)
			return vars;
		// Naming: lastVarName wins over prefix, and a null prefix counts as none. For example,
		// prefix "nt" with Name "title" gives "nttitle".
		String varPrefix = lastVarName != null ? lastVarName.toString() : (prefix == null ? "" : prefix);
		// getMethods covers public methods only, inherited ones included, in no fixed order, so no
		// variable can rely on another's position.
		for (Method method : object.getClass().getMethods()) {
			TaskerVariable taskerVariable = method.getAnnotation(TaskerVariable.class);
			// onlyAddThese filters by the annotation's Name, before any prefix is added.
			if (taskerVariable == null || (onlyAddThese != null && !onlyAddThese.contains(taskerVariable.Name())))
				continue;
			Object value;
			try {
				// Getters are called with no arguments; one that throws is logged and skipped, so
				// the others still appear.
				value = method.invoke(object);
			} catch (Exception e) {
				Util.logException(context, e);
				continue;
			}
			String name = varPrefix + taskerVariable.Name();
			if (taskerVariable.IsCalendar()) {
				// Accepts a Date, a Calendar or milliseconds since 1970; any other value, null
				// included, adds nothing. The format follows the device's date and time settings.
				Date date = toDate(value);
				if (date != null) {
					vars.put(name + "date", DateFormat.getDateFormat(context).format(date));
					vars.put(name + "time", DateFormat.getTimeFormat(context).format(date));
				}
			} else if (value instanceof Object[]) {
				Object[] values = (Object[]) value;
				for (int i = 0; i < values.length; i++) {
					// Arrays are handled before Multiple is looked at, and numbering starts at 1:
					// Name "line" with ["a", "b"] gives line1 = "a" and line2 = "b".
					vars.put(name + (i + 1), values[i] == null ? null : values[i].toString());
				}
			} else if (!taskerVariable.Multiple()) {
				// A getter marked Multiple that returns something other than an array adds
				// nothing; a null value adds the name with a null value.
				vars.put(name, value == null ? null : value.toString());
			}
		}
		return vars;
	}

	private static Date toDate(Object value) {
		if (value instanceof Date)
			return (Date) value;
		if (value instanceof Calendar)
			return ((Calendar) value).getTime();
		// A number is read as milliseconds since 1970.
		if (value instanceof Number)
			return new Date(((Number) value).longValue());
		return null;
	}

	/**
	 * A time variable is offered as its date and time variables, as getLocalVarAndValues fills them.
	 */
	public static void addCalendarVariablesToActivityResult(ArrayList<TaskerVariableClass> varClasses, TaskerVariableClass calendarVariable, ArrayList<String> varValuesToShowOnly) {
		// With a filter, the calendar variable is kept only if its base name is listed.
		if (varValuesToShowOnly != null && !varValuesToShowOnly.contains(calendarVariable.getName()))
			return;
		// The suffixes "date" and "time" must match the names getLocalVarAndValues writes; both
		// entries keep the base variable's prefix and Multiple flag.
		varClasses.add(new TaskerVariableClass(calendarVariable.getPrefix(), calendarVariable.getName() + "date", calendarVariable.getLabel() + " Date", null, calendarVariable.getMultiple()));
		varClasses.add(new TaskerVariableClass(calendarVariable.getPrefix(), calendarVariable.getName() + "time", calendarVariable.getLabel() + " Time", null, calendarVariable.getMultiple()));
	}
}
