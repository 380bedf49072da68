/*
 * Unchecked, so throwing it needs no throws clause; it carries only a message.
 */
package com.fenvolia.common.tasker;

/**
 * A Tasker broadcast that the plug-in cannot handle.
 */
public class TaskerIntentException extends RuntimeException {
	public TaskerIntentException(String message) {
		super(message);
	}
}
