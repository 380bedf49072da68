/*
 * Adds a typed payload to ActionFireResult. Constructors forward the status arguments to the
 * matching parent constructor, and those that take a payload then store it. The no-argument and
 * payload-only constructors go through the parent's no-argument constructor and so report success.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class ActionFireResultPayload<T> extends ActionFireResult {
	public ActionFireResultPayload(String errorMessage, Intent resolveIntent, NotificationInfo.NotificationInfoActionType actionType) {
		super(errorMessage,resolveIntent, actionType);
	}

	public ActionFireResultPayload(Boolean success, String errorCode, String errorMessage, boolean cancelled) {
		super(success, errorCode, errorMessage, cancelled);
	}

	private T payload;

	/**
	 * Implicitly calls the parent's no-argument constructor, so the result is a success with no
	 * payload.
	 */
	public ActionFireResultPayload() {

	}

	public ActionFireResultPayload(Throwable throwable) {
		super(throwable);
	}

	public ActionFireResultPayload(Boolean success) {
		super(success);
	}


	public ActionFireResultPayload(T payload) {
		setPayload(payload);
	}

	public ActionFireResultPayload(Boolean success, T payload) {
		super(success);
		setPayload(payload);
	}

	public ActionFireResultPayload(Boolean success, String errorCode, String errorMessage) {
		super(success, errorCode, errorMessage);
	}

	public ActionFireResultPayload(Boolean success, String errorCode, String errorMessage, boolean cancelled, T payload) {
		super(success, errorCode, errorMessage, cancelled);
		setPayload(payload);
	}

	public ActionFireResultPayload(Boolean success, String errorCode, String errorMessage, T payload) {
		super(success, errorCode, errorMessage);
		setPayload(payload);
	}

	public T getPayload() {
		return payload;
	}

	public void setPayload(T payload) {
		this.payload = payload;
	}

	/**
	 * Marks the result as failed, using the message as both code and text, and keeps the payload;
	 * returns this for chaining.
	 */
	public ActionFireResultPayload<T> setErrorMessage(String errorMessage){
		initWithError(errorMessage);
		return this;
	}
}
