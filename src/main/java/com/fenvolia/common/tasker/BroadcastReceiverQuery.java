/*
 * Answers condition-query broadcasts for plugin conditions. onReceive builds a condition plugin
 * from the incoming intent through the factory, then routes it to one of three handlers: an event
 * carrying a pass-through message ID, an event-style plugin without one, or a plain state
 * condition. Each handler sets the result code and, when the condition is satisfied, the result
 * variables. Static flags shared by all instances record when the last query arrived and whether
 * one is awaited. Static helpers turn annotated getter methods into sorted variable descriptors
 * and keep the last message and target in preferences for the message-matching check.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvolia.notifier.ConditionNotifier;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common8.AndroidVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public abstract class BroadcastReceiverQuery extends
		BroadcastReceiverTasker<IntentTaskerConditionPlugin>  {
	IntentTaskerConditionPluginFactory factory;
	/**
	 * Passed as the invalid-message argument to Util.isMessageSatisfied in
	 * isConditionSatisfiedWithTarget.
	 */
	private static final String invalidMessage = "$%&/%#/&#%#$%##";

	/**
	 * Preferences key read by getLastTarget and written by both setLastTarget methods.
	 */
	public static final String LAST_TARGET = "lasttarget";

	/**
	 * Marker stored per plugin instance by setLastMessageInvalid; isLastMessageValid treats a
	 * stored message equal to it as already consumed.
	 */
	private static String consumedMessage = "WTF@\u00a3@\u00a31\u00a71@\u20ac1\u20ac\u20ac@\u00a3}}]";
	/**
	 * Preferences key read by getEventStatus.
	 */
	private static String eventStatusPref = "invalidMessagePref";

	/**
	 * Starts at 16 and is overwritten by whichever handler runs: 16 or 17 from the condition
	 * check, 17 for a consumed or ID-less event, 18 when the plugin handles the call itself.
	 */
	protected int resultCode = 16;
	/**
	 * Time in milliseconds of the most recent onReceive, shared by every instance because it is
	 * static.
	 */
	private static long lastQuery;
	/**
	 * Set by setWaitingForQuery and cleared by the next onReceive; the delayed check reads it to
	 * decide whether any query came.
	 */
	private static boolean waitingForQuery = false;
	private IntentTaskerConditionPlugin taskerIntent;
	private static final String LAST_MESSAGE = "lastmessa";
	private Intent originalIntent;
	private static boolean noConditions = false;

	/**
	 * Returns true until a waiting period has passed with no query arriving.
	 */
	public static boolean areThereConditions() {
		return !noConditions;
	}

	/**
	 * Once noConditions is true, no new timer is scheduled until an onReceive clears it. The
	 * delayed runnable marks noConditions only if no onReceive reset waitingForQuery in the
	 * meantime.
	 */
	public static void setWaitingForQuery() {
		waitingForQuery = true;
		if (areThereConditions())
			com.fenvolia.common.Util.runDelayed(2, new Runnable() {

				@Override
				public void run() {
					if (waitingForQuery)
						noConditions = true;
				}

			}, true);
	}

	/**
	 * The order of checks matters: known absence of conditions returns true, a pending wait
	 * returns false, and only then is the elapsed time compared. For example, a last query 1000 ms
	 * ago with miliseconds 500 gives true.
	 */
	public static boolean isLastQueryMoreThanMilisecondsAgo(int miliseconds) {
		if (noConditions)
			return true;
		if (waitingForQuery)
			return false;
		return (new Date().getTime() - lastQuery > miliseconds);
	}

	@Override
	@TargetApi(11)
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		// The body runs on a new thread when goAsync produced a pending result, and inline
		// otherwise.
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Resetting both flags here stops a timer from setWaitingForQuery, if one is still
				// pending, from marking noConditions.
				originalIntent = intent;
				lastQuery = new Date().getTime();
				waitingForQuery = false;
				noConditions = false;
				// handleTaskerEvent treats -1 from this call as no message ID.
				int messageID = TaskerPlugin.Event
						.retrievePassThroughMessageID(originalIntent);
				Log.v("LASTMESSAGEQUERY", "Request Id: " + messageID);
				IntentTaskerConditionPlugin taskerIntentLocal = setResultIntent(
						context, intent, messageID);
				// The pending result is finished before throwing, so the broadcast is not left
				// open when the factory yields no plugin.
				if (taskerIntentLocal == null) {
					BroadcastReceiverQuery.this.finishAsync();
					throw new TaskerIntentException(
							"Type "
									+ IntentTaskerPlugin.getTaskerIntentType(
											context, intent)
									+ " not being created.");
				}
				// Kept in the field so getTaskerIntent, getConfigActivity and requestQuery can
				// reach it after this call.
				taskerIntent = taskerIntentLocal;

				// A true return means the plugin handled the call itself, so the three handlers
				// are skipped and 18 is reported.
				if (!onReceiveSpecific(context, taskerIntentLocal,
						originalIntent)) {
					// isTaskerEvent is checked before isEvent, so a plugin that reports both takes
					// the event path.
					if (taskerIntentLocal.isTaskerEvent())
						handleTaskerEvent(context, intent, taskerIntentLocal);
					else if (isEventPlugin(taskerIntentLocal))
						handleFakeEvent(context, taskerIntentLocal);
					else
						handleNonEvent(context, taskerIntentLocal);
				} else {
					resultCode = 18;
				}

				// The result code is set before finishing, because a pending result cannot be
				// changed once it is finished.
				BroadcastReceiverQuery.this.setResultCodeAsync(resultCode);
				BroadcastReceiverQuery.this.finishAsync();
			}

		};
		if (this.asyncResult != null) {
			thread.start();
		} else {
			thread.run();
		}
	}

	/**
	 * For a state condition, the result code comes straight from the condition check, and the
	 * notifier is called only when the condition is satisfied.
	 */
	public void handleNonEvent(Context context,
			IntentTaskerConditionPlugin taskerIntent) {
		if (setResultCodeFromConditionSatisfied(context, taskerIntent))
			ConditionNotifier.dispatch(context, this, taskerIntent,
					"non-event");
	}

	/**
	 * Makes an event-style plugin fire once per stored message. Example: a stored message
	 * satisfies the condition, so the query reports 16, stores the consumed marker and requests a
	 * new query; the next query finds the marker and reports 17. A valid message that does not
	 * satisfy the condition is left unconsumed.
	 */
	public void handleFakeEvent(Context context,
			IntentTaskerConditionPlugin taskerIntent) {
		if (isLastMessageValid(context, taskerIntent)) {
			if (setResultCodeFromConditionSatisfied(context, taskerIntent)) {
				setLastMessageInvalid(context, taskerIntent);
				requestQuery();
				ConditionNotifier.dispatch(context, this, taskerIntent,
						"fake-event");
			}
		} else {
			// This path also covers a plugin instance with no stored row; writing the marker
			// leaves it consistently consumed.
			setLastMessageInvalid(context, taskerIntent);
			resultCode = 17;
		}
	}

	/**
	 * The condition is checked only when the intent carries a pass-through message ID; without
	 * one, 17 is reported directly.
	 */
	public void handleTaskerEvent(Context context, Intent intent,
			IntentTaskerConditionPlugin taskerIntent) {
		if (TaskerPlugin.Event.retrievePassThroughMessageID(intent) != -1) {
			if (setResultCodeFromConditionSatisfied(context, taskerIntent))
				ConditionNotifier
						.dispatch(context, this, taskerIntent, "event");
		} else {
			resultCode = 17;
		}
	}

	public Intent getOriginalIntent() {
		return originalIntent;
	}

	/**
	 * Result variables are built only on success, so an unsatisfied query returns no variables
	 * bundle.
	 */
	private boolean setResultCodeFromConditionSatisfied(Context context,
			IntentTaskerConditionPlugin taskerIntentLocal) {
		boolean taskerConditionSatisfied = isConditionSatisfied(context,
				taskerIntentLocal);
		resultCode = taskerConditionSatisfied ? 16 : 17;
		if (taskerConditionSatisfied) {
			setVars(context, taskerIntentLocal);
		}
		return taskerConditionSatisfied;
	}

	/**
	 * Reads the config activity through the taskerIntent field, so it works only after onReceive
	 * has stored the plugin.
	 */
	private void requestQuery() {
		IntentTaskerActionPlugin.RequestQuery(context, getConfigActivity());
	}

	private boolean onReceiveSpecific(Context context,
			IntentTaskerConditionPlugin taskerIntentLocal, Intent intent) {
		return taskerIntentLocal.onCalledByBroadcastReceiverQuery(intent);
	}

	private boolean isEventPlugin(
			IntentTaskerConditionPlugin taskerIntentLocal) {
		return taskerIntentLocal.isEvent();
	}

	/**
	 * Overridable hook; by default it defers to the plugin's own base check.
	 */
	protected boolean isConditionSatisfied(Context context,
			IntentTaskerConditionPlugin taskerIntentLocal) {
		return taskerIntentLocal.isConditionSatisfiedBase();
	}

	protected String getEventStatus(Context context) {
		return Prefs.getString(context, eventStatusPref);
	}

	/**
	 * Stores the message per plugin instance ID and config activity in TaskerConditionIDsDB. This
	 * is separate from the static setLastMessage, which writes preferences.
	 */
	protected void setLastMessage(Context context,
			IntentTaskerConditionPlugin intent, String message) {
		TaskerConditionIDsDB conditionIDs = TaskerConditionIDsDB
				.getHelper(context);
		String id = intent.getPluginInstanceID();
		conditionIDs.setLastMessage(new TaskerConditionID(id, message, intent
				.getConfigActivity()));
	}

	protected void setLastMessageInvalid(Context context,
			IntentTaskerConditionPlugin intent) {
		setLastMessage(context, intent, consumedMessage);
	}

	/**
	 * Returns false when no row exists for this instance or when the row holds the consumed
	 * marker.
	 */
	protected boolean isLastMessageValid(Context context,
			IntentTaskerConditionPlugin intent) {
		TaskerConditionIDsDB conditionIDs = TaskerConditionIDsDB
				.getHelper(context);
		TaskerConditionID id = conditionIDs.getLastMessage(
				intent.getPluginInstanceID(), intent.getConfigActivity());
		return id != null && !consumedMessage.equals(id.getLastMessage());
	}

	private Class<?> getConfigActivity() {
		return getTaskerIntent().getConfigActivity();
	}

	/**
	 * The factory is created lazily on first use. On success, the plugin gets the message ID and
	 * the current resultCode is pushed to the pending result, so an early result is already set.
	 */
	protected IntentTaskerConditionPlugin setResultIntent(Context context,
			Intent broadcastIntent, int messageID) {
		IntentTaskerConditionPlugin taskerIntentLocal = getIntentFactoryNotNull()
				.get(broadcastIntent);
		if (taskerIntentLocal != null) {
			taskerIntentLocal.setMessageId(messageID);
			setResultCodeAsync(resultCode);
		}
		return taskerIntentLocal;
	}

	public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(
			Context context, String vargroup, T last, boolean addCalendarVars) {
		return getTaskerVariableClasses(context, vargroup, last,
				addCalendarVars, null);
	}

	/**
	 * A null last yields an empty list; otherwise descriptors come from the runtime class of last.
	 */
	public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(
			Context context, String vargroup, T last, boolean addCalendarVars,
			Object lastVarName) {
		ArrayList<TaskerVariableClass> taskervars = new ArrayList<TaskerVariableClass>();
		if (last == null)
			return taskervars;
		ArrayList<TaskerVariableClass> varClasses = getTaskerVariableClassesFromClass(
				context, vargroup, last.getClass(), addCalendarVars,
				lastVarName);
		taskervars.addAll(varClasses);
		return taskervars;
	}
	public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(
			Context context, String vargroup, Class<?> last,
			boolean addCalendarVars) {
		return getTaskerVariableClassesFromClass(context, vargroup, last, addCalendarVars, null);
	}
	/**
	 * Class.getMethods returns methods in no fixed order, so descriptors are sorted by label with
	 * String.compareTo. That sort is case-sensitive, so uppercase labels come before lowercase
	 * ones.
	 */
	public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(
			Context context, String vargroup, Class<?> last,
			boolean addCalendarVars, Object lastVarName) {

		ArrayList<TaskerVariableClass> varClasses = getVars(context, vargroup,
				last, null, addCalendarVars, lastVarName);
		Collections.sort(varClasses, new Comparator<TaskerVariableClass>() {

			@Override
			public int compare(TaskerVariableClass lhs, TaskerVariableClass rhs) {
				return lhs.getLabel().compareTo(rhs.getLabel());
			}
		});

		return varClasses;
	}

	public static <T> ArrayList<String> getVarNames(Context context,
			String vargroup, Class<T> last) {
		return getVarNames(context, vargroup, last, null);
	}

	public static <T> ArrayList<String> getVarNames(Context context,
			String vargroup, Class<T> last,
			ArrayList<String> varValuesToShowOnly) {
		return getVarNames(context, vargroup, last, varValuesToShowOnly, false);
	}

	/**
	 * Calendar variables are always expanded here, and the multiple flag is set before toString so
	 * each name string reflects it.
	 */
	public static <T> ArrayList<String> getVarNames(Context context,
			String vargroup, Class<T> cls,
			ArrayList<String> varValuesToShowOnly, boolean multiple) {
		ArrayList<String> varNames = new ArrayList<String>();
		ArrayList<TaskerVariableClass> varClasses = getVars(context, vargroup,
				cls, varValuesToShowOnly, true, null);
		for (TaskerVariableClass taskerVariableClass : varClasses) {
			if (multiple)
				taskerVariableClass.setMultiple(true);
			varNames.add(taskerVariableClass.toString());
		}
		return varNames;
	}

	public static <T> ArrayList<TaskerVariableClass> getVars(Context context,
			String vargroup, Class<T> cls) {
		return getVars(context, vargroup, cls, null);
	}

	public static <T> ArrayList<TaskerVariableClass> getVars(Context context,
			String vargroup, Class<T> cls,
			ArrayList<String> varValuesToShowOnly) {
		return getVars(context, vargroup, cls, varValuesToShowOnly, true, null);
	}

	/**
	 * Each annotated public method becomes a descriptor, and descriptors outside their min/max API
	 * range are dropped. Calendar descriptors are expanded into varClasses by
	 * addCalendarVariablesToActivityResult, with the filter passed along, when addCalendarVars is
	 * true; otherwise they go through the normal filter. Other descriptors are kept only when the
	 * filter is null or contains their name.
	 */
	public static <T> ArrayList<TaskerVariableClass> getVars(Context context,
			String vargroup, Class<T> cls,
			ArrayList<String> varValuesToShowOnly, boolean addCalendarVars,
			Object lastVarName) {
		ArrayList<Method> methods = getMethodsFromLastUpdateType(cls);
		ArrayList<TaskerVariableClass> varClasses = new ArrayList<TaskerVariableClass>();
		for (Method method : methods) {
			TaskerVariableClass taskerVariableClass = new TaskerVariableClass(
					context, method.getAnnotation(TaskerVariable.class),
					vargroup, method, lastVarName);
			if (!AndroidVersion.isAtLeast(taskerVariableClass.getMinApi())
					|| !AndroidVersion
							.isAtMost(taskerVariableClass.getMaxApi()))
				continue;
			if (taskerVariableClass.isCalendar() && addCalendarVars) {
				IntentTaskerPlugin.addCalendarVariablesToActivityResult(
						varClasses, taskerVariableClass, varValuesToShowOnly);
				continue;
			}
			if (varValuesToShowOnly == null
					|| varValuesToShowOnly
							.contains(taskerVariableClass.getName()))
				varClasses.add(taskerVariableClass);
		}
		return varClasses;
	}

	/**
	 * Only public methods, including inherited ones, are scanned; a null class gives an empty
	 * list.
	 */
	private static <T> ArrayList<Method> getMethodsFromLastUpdateType(
			Class<T> cls) {
		ArrayList<Method> methods = new ArrayList<Method>();
		if (cls != null) {
			for (Method method : cls.getMethods()) {
				if (method.isAnnotationPresent(TaskerVariable.class))
					methods.add(method);
			}
		}
		return methods;
	}

	public HashMap<String, String> fillLocalVarsAndValues(
			HashMap<String, String> varsAndValues, String variableMessage,
			String variableCommand, String variableParam) {
		return fillLocalVarsAndValues(context, varsAndValues, variableMessage,
				variableCommand, variableParam);
	}

	/**
	 * Parses the stored last message and adds the message, then parameters numbered from 1, then
	 * commands to the map. Example: params ["x","y"] with variableParam "par" give "par1" and
	 * "par2". A single command goes under variableCommand; commands ["a","b"] go under "cmd1" and
	 * "cmd2" when variableCommand is "cmd". If parsing yields null, the map is returned unchanged.
	 */
	public static HashMap<String, String> fillLocalVarsAndValues(
			Context context, HashMap<String, String> varsAndValues,
			String variableMessage, String variableCommand, String variableParam) {
		String lastMessage = getLastMessage(context);
		MessageAndCommand messageAndCommand = Util
				.getMessageAndCommand(lastMessage);
		if (messageAndCommand != null) {
			varsAndValues.put(variableMessage, messageAndCommand.getMessage());
			int index = 1;
			for (String param : messageAndCommand.getCommandParams()) {
				varsAndValues.put(variableParam + index, param);
				index++;
			}
			if (messageAndCommand.getCommand().size() == 1) {
				varsAndValues.put(variableCommand, messageAndCommand
						.getCommand().get(0));
			} else if (messageAndCommand.getCommand().size() > 1) {
				for (int i = 0; i < messageAndCommand.getCommand().size(); i++) {
					varsAndValues.put(variableCommand + (i + 1),
							messageAndCommand.getCommand().get(i));
				}
			}
		}
		return varsAndValues;
	}

	public static String getLastMessage(Context context) {
		return Prefs.getString(context, LAST_MESSAGE);
	}

	/**
	 * Writes the message to preferences, then hands it to Util.setLastPluginMessage with the
	 * activity class.
	 */
	public static void setLastMessage(Context context, String lastMessage,
			Class<?> intentActivity) {
		Prefs.putString(context, LAST_MESSAGE, lastMessage);
		Util.setLastPluginMessage(context, lastMessage, intentActivity);
	}

	public IntentTaskerConditionPlugin getTaskerIntent() {
		return this.taskerIntent;
	}

	public String getLastTarget() {
		return Prefs.getString(context, LAST_TARGET);
	}

	public void setLastTarget(String lastTarget) {
		setLastTarget(context, lastTarget);
	}

	public static void setLastTarget(Context context, String lastTarget) {
		Prefs.putString(context, LAST_TARGET, lastTarget);
	}

	/**
	 * Updates the targets database first, then the stored message, then the stored target.
	 */
	public static void setLastMessageWithTarget(Context context,
			String lastMessage, String lastTarget, Class<?> actionClass) {
		TargetsDB.getHelper(context).updateLastMessages(lastMessage);
		setLastMessage(context, lastMessage, actionClass);
		setLastTarget(context, lastTarget);
	}

	/**
	 * The message is matched against the pattern first, and then target decides which result
	 * counts. An empty target uses the match only when fireEventForOtherTargets is false or no
	 * last target is stored; otherwise it returns false. A target equal to the last target records
	 * 1 or 0 in TargetsDB and returns the match. Any other target returns its stored status, or
	 * false if none is stored. Example: target "A", last target "B", stored status 1 for A gives
	 * true.
	 */
	protected boolean isConditionSatisfiedWithTarget(Context context,
			TaskerIntent ti, boolean fireEventForOtherTargets, String target,
			String pattern, boolean allMatch, boolean anyMatch,
			boolean ignoreCase) {
		TargetsDB targets = TargetsDB.getHelper(context);
		String lastMessage = getLastMessage(context);
		String lastTarget = getLastTarget();
		boolean isMessageSatisfied = com.fenvolia.common.Util
				.isMessageSatisfied(context, lastMessage, pattern,
						invalidMessage, allMatch, anyMatch, ignoreCase);
		boolean taskerConditionSatisfied = false;
		if (target == null || target.equals("")) {
			if (!fireEventForOtherTargets || lastTarget == null
					|| lastTarget.equals(""))
				taskerConditionSatisfied = isMessageSatisfied;
		} else {
			if (target.equals(lastTarget)) {
				Target currentTarget = new Target();
				currentTarget.setId(target);
				currentTarget.setLastStatus(isMessageSatisfied ? 1 : 0);
				targets.setCurrentStatus(currentTarget);
				taskerConditionSatisfied = isMessageSatisfied;
			} else {
				Target lastStatus = targets.getLastStatus(target);
				if (lastStatus != null)
					taskerConditionSatisfied = lastStatus.getLastStatus() == 1;
			}
		}
		return taskerConditionSatisfied;
	}

}
