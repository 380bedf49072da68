/*
 * Immutable holder of the one message string that AutoAppsSender puts into its broadcast.
 */
package com.fenvolia.autoapps;

/**
 * A text message for AutoApps, in its "params=:=command" form.
 */
public class AutoAppsMessage {
	private final String message;

	public AutoAppsMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
