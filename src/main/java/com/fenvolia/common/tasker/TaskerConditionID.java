/*
 * Immutable record of an id, a last message and a config activity name; there are no setters, so
 * the values are fixed at construction.
 */
package com.fenvolia.common.tasker;

/**
 * One row of TaskerConditionIDsDB: the last message seen by a condition instance of a config activity.
 */
public class TaskerConditionID {
	private String id;
	private String lastMessage;
	private String configActivity;

	public TaskerConditionID(String id, String lastMessage, String configActivity) {
		this.id = id;
		this.lastMessage = lastMessage;
		this.configActivity = configActivity;
	}

	/**
	 * Stores the class's getName(), the same value the String constructor would get if passed that
	 * name.
	 */
	public TaskerConditionID(String id, String lastMessage, Class<?> configActivity) {
		this(id, lastMessage, configActivity.getName());
	}

	public String getId() {
		return id;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getConfigActivity() {
		return configActivity;
	}
}
