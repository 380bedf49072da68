/*
 * Sign-in failure that carries either a plain message or a Google Status, and turns either one
 * into text for the user.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import com.google.android.gms.common.api.Status;
import com.fenvolia.common.Util;

public class ExceptionSignInGoogle extends RuntimeException {
	private Status status;

	public ExceptionSignInGoogle(String s) {
		super(s);
	}

	public ExceptionSignInGoogle(Status status) {
		this.status =status;
	}

	public Status getStatus() {
		return status;
	}

	public boolean hasStatus() {
		return status != null;
	}

	public String getErrorMessage() {
		Status status = getStatus();
		// Exceptions created from a plain message have no status
		if (status == null) {
			return getMessage();
		}
		// A status with an empty message and code 10 yields "Error code: 10".
		String message = status.getStatusMessage();
		return Util.isNullOrEmpty(message) ? "Error code: " + status.getStatusCode() : message;
	}
}
