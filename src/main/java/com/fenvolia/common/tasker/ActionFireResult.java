/*
 * Holds the outcome of firing a plugin action: a success flag, an error code and message, a cancel
 * flag, and optionally a throwable, a resolve intent and an action type. The constructors either
 * set fields directly or go through the private init overloads. getFinishResultCode turns the
 * outcome into an activity result code. setRetry returns the same instance, so it can be chained
 * after a constructor.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class ActionFireResult {
	public boolean success;
	public String errorMessage;
	public String errorCode;
	public boolean cancelled;
	/**
	 * Marked transient so serialization skips these three fields; only the flags, code and message
	 * survive it.
	 */
	public transient Throwable throwable;
	public transient Intent resolveIntent;
	public transient NotificationInfo.NotificationInfoActionType actionType;
	public boolean retry;

	public ActionFireResult setRetry(boolean retry) {
		this.retry = retry;
		return this;
	}

	public ActionFireResult(String errorMessage, Intent resolveIntent, NotificationInfo.NotificationInfoActionType actionType) {
		this(errorMessage);
		this.resolveIntent = resolveIntent;
		this.actionType = actionType;
	}

	/**
	 * The message is the throwable's toString and the code is that message's hash as decimal text,
	 * so equal messages give equal codes.
	 */
	public ActionFireResult(Throwable throwable) {
		this.success = false;
		this.throwable = throwable;
		String toString = throwable.toString();
		if (toString!=null)
			this.errorMessage = toString;
		else
			this.errorMessage = throwable.getClass().getName();
		this.errorCode = this.errorMessage.hashCode()+"";
	}

	/**
	 * With no arguments the result is a success.
	 */
	public ActionFireResult() {
		this(true);
	}

	public ActionFireResult(Boolean success) {
		this.success = success;
	}

	public ActionFireResult(String errorMessage) {
		initWithError(errorMessage);
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Used when only a message is known: the message serves as both error code and error message,
	 * and cancelled is false.
	 */
	protected void initWithError(String errorMessage) {
		init(false, errorMessage, errorMessage);
	}

	private void init(Boolean success, String errorCode, String errorMessage) {
		init(success, errorCode, errorMessage, false);
	}

	public ActionFireResult(Boolean success, String errorCode, String errorMessage) {
		init(success, errorCode, errorMessage);
	}

	public ActionFireResult(Boolean success, String errorCode, String errorMessage, boolean cancelled) {
		init(success, errorCode, errorMessage, cancelled);
	}

	private void init(Boolean success, String errorCode, String errorMessage, boolean cancelled) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.cancelled = cancelled;
	}

	public Integer getErrorCodeInt() {
		return errorCode != null ? Math.abs(errorCode.hashCode()) : null;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns Activity.RESULT_OK on success and 2 for a failure without a code. Otherwise it
	 * returns the code's absolute hash plus 10; for example, code "a" hashes to 97, giving 107.
	 */
	public int getFinishResultCode()
	{
		return success? Activity.RESULT_OK:(errorCode==null?2: getErrorCodeInt()+10);
	}

	@Override
	public String toString() {
		return this.success?"OK":"Error "+this.errorCode+": "+this.errorMessage;
	}


	/**
	 * error must not be null, since equals is called on it rather than on the stored code.
	 */
	public boolean isSameError(String error) {
		return error.equals(getErrorCode());
	}
}
