/*
 * Condition plugin that fires as an event when the last received command message matches a
 * configured filter. isConditionSatisfied fetches the last command for this plugin instance and
 * tests its message against the stored filter text with the exact, case-insensitive and regex
 * flags, logging each result. fillLocalVarsAndValues repeats the same filter to add match
 * variables. When variable names are configured, it also maps parts of the command onto those
 * names. The getters and setters keep the filter and variable settings as plugin values under keys
 * that addKeysToList registers.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.AppResources.StringIds;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;
import java.util.HashMap;

public class IntentCommand extends IntentTaskerConditionPlugin {

	public IntentCommand(Context context) {
		super(context);
	}
	
	public IntentCommand(Context context, Intent piData) {
		super(context, piData);
	}

	@Override
	protected String getVarNamePrefix() {
		return getString(StringIds.config_Var_Prefix);
	}

	@Override
	public boolean isConditionSatisfied() {
		boolean satisfied = false;
		LastReceivedCommand lastReceivedUpdate = getLastReceivedUpdate();
		String message = null;
		// A missing command, update or message leaves the result false; the log line still runs
		// and shows the message as null.
		if (lastReceivedUpdate!=null && lastReceivedUpdate.getUpdate()!=null && lastReceivedUpdate.getUpdate().getMessage()!=null)
		{
			message = lastReceivedUpdate.getUpdate().getMessage(); 
			// Only the exact, case-insensitive and regex flags take part here; no match-all or
			// invert setting is read.
			satisfied = com.fenvolia.common.Util.matchesFilter(context, message, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex());
			
		}
		
		// Logs every evaluation, matched or not, under the system log category.
		ActivityLogTabs.insertLog(context, String.format("'%s' matches '%s': %s", message, getCommand(), satisfied), true, StringIds.config_system_logs,"Command Match"); 
		return satisfied;
	}

	@Override
	protected boolean isTaskerEvent() {
		return true;
	}

	@Override
	protected boolean isEvent() {
		return true;
	}
	
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigCommand.class;
	}
	
	@Override
	protected void appendToStringBlurb(StringBuilder blurb) {
		// The parent summary comes first, then the filter settings and variable options that are
		// set.
		super.appendToStringBlurb(blurb);
		appendIfNotNull(blurb, "Command Filter", getCommand());
		appendIfNotNull(blurb, context.getString(StringIds.filter_CaseInsensitive), getCommandCaseInsensitive());
		appendIfNotNull(blurb, context.getString(StringIds.filter_Exact), getCommandExact());
		appendIfNotNull(blurb, context.getString(StringIds.filter_regex), getCommandRegex());
		appendIfNotNull(blurb, getString(StringIds.variablenames), getVariableNames());
		appendIfNotNull(blurb, getString(StringIds.variablearray), getVariableArray());

	}
	
	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		addStringKey(StringIds.config_Command);
		addBooleanKey(StringIds.config_CommandCaseInsensitive);
		addBooleanKey(StringIds.config_CommandExact);
		addBooleanKey(StringIds.config_CommandRegex);
		addStringKey(StringIds.config_VariableNames);
		addBooleanKey(StringIds.config_VariableArray);
	}
	
	public Boolean getVariableArray()
	{
		// Defaults to false when unset, as do the three filter flags.
		return (Boolean) getTaskerValue(StringIds.config_VariableArray,false);
	}
	
	public void setVariableArray(Boolean variableArray)
	{
		setTaskerValue(StringIds.config_VariableArray,variableArray);
	}
	
	public String getVariableNames()
	{
		return (String) getTaskerValue(StringIds.config_VariableNames);
	}
	
	public void setVariableNames(String variableNames)
	{
		setTaskerValue(StringIds.config_VariableNames,variableNames);
	}
	
	public String getCommand()
	{
		return (String) getTaskerValue(StringIds.config_Command);
	}
	
	public void setCommand(String command)
	{
		setTaskerValue(StringIds.config_Command,command);
	}

	@Override
	protected LastReceivedCommand getLastReceivedUpdate() {
		return LastReceivedCommand.getLastReceivedCommand(context, this);
	}
	
	public Boolean getCommandCaseInsensitive()
	{
		return (Boolean) getTaskerValue(StringIds.config_CommandCaseInsensitive,false);
	}
	
	public void setCommandCaseInsensitive(Boolean commandCaseInsensitive)
	{
		setTaskerValue(StringIds.config_CommandCaseInsensitive,commandCaseInsensitive);
	}
	
	public Boolean getCommandExact()
	{
		return (Boolean) getTaskerValue(StringIds.config_CommandExact,false);
	}
	
	public void setCommandExact(Boolean commandExact)
	{
		setTaskerValue(StringIds.config_CommandExact,commandExact);
	}

	public Boolean getCommandRegex()
	{
		return (Boolean) getTaskerValue(StringIds.config_CommandRegex,false);
	}
	
	public void setCommandRegex(Boolean commandRegex)
	{
		setTaskerValue(StringIds.config_CommandRegex,commandRegex);
	}
	
	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
		super.fillLocalVarsAndValues(varsAndValues);
		LastReceivedCommand lastReceivedUpdate = getLastReceivedUpdate();
		// Same guard as isConditionSatisfied, so no variables are added without a message.
		if (lastReceivedUpdate!=null && lastReceivedUpdate.getUpdate()!=null && lastReceivedUpdate.getUpdate().getMessage()!=null)
		{
			Command lastResponse = lastReceivedUpdate.getUpdate();
			String message = lastResponse.getMessage();
			com.fenvolia.common.Util.fillFilterMatchVars(context, message, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex(), varsAndValues);
			// Names are assigned only when some are configured; the values come from the command
			// part of the message, and the array flag is passed on.
			if (getVariableNames()!=null)
			{
				IntentTaskerActionPlugin.setVarsAndValuesFromNamesAndValues(varsAndValues, getVariableNameList(), lastResponse.getMessageAndCommand().getCommand(), getVariableArray()); 
			}
		}
	}
	/**
	 * Splits the configured name string into a list.
	 */
	public ArrayList<String> getVariableNameList()
	{
		return com.fenvolia.common.Util.splitToList(getVariableNames());
	}
}
