/*
 * Describes one offered variable. The annotation constructor delegates to the plain one, which
 * sets the prefix and labels and defaults the API range to all levels; it then overwrites the
 * calendar flag and that range from the annotation. toString renders the text that Tasker lists.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * One Tasker variable that a plug-in offers: built from a getter's TaskerVariable annotation.
 */
public class TaskerVariableClass {
	private String name;
	private String label;
	private String htmlLabel;
	private boolean multiple;
	private boolean calendar;
	private int minApi;
	private int maxApi;
	private String prefix;

	/**
	 * A non-null lastVarName names the variables in place of the group prefix.
	 */
	public TaskerVariableClass(Context context, TaskerVariable taskerVariable, String vargroup, Method method, Object lastVarName) {
		// The prefix is lastVarName's toString when it is given, otherwise vargroup; a null
		// vargroup becomes "" in the next constructor.
		this(lastVarName != null ? lastVarName.toString() : vargroup, taskerVariable.Name(), taskerVariable.Label(), taskerVariable.HtmlLabel(), taskerVariable.Multiple());
		this.calendar = taskerVariable.IsCalendar();
		this.minApi = taskerVariable.MinApi();
		this.maxApi = taskerVariable.MaxApi();
	}

	public TaskerVariableClass(String prefix, String name, String label, String htmlLabel, boolean multiple) {
		this.prefix = prefix == null ? "" : prefix;
		this.name = name;
		this.label = label;
		this.htmlLabel = htmlLabel;
		this.multiple = multiple;
		this.minApi = 0;
		this.maxApi = Integer.MAX_VALUE;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getPrefix() {
		return prefix;
	}

	public boolean getMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isCalendar() {
		return calendar;
	}

	public int getMinApi() {
		return minApi;
	}

	public int getMaxApi() {
		return maxApi;
	}

	/**
	 * Tasker's relevant-variable form: "%name\nLabel\nDescription", with "()" after an array's name.
	 */
	@Override
	public String toString() {
		// Example: prefix "bt", name "Name", label "Device", an empty htmlLabel and multiple set
		// give "%btName()\nDevice\nDevice", because a null or empty htmlLabel falls back to the
		// label.
		return "%" + prefix + name + (multiple ? "()" : "") + "\n" + label + "\n" + (htmlLabel == null || htmlLabel.equals("") ? label : htmlLabel);
	}
}
