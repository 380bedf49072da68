/*
 * Subclasses put deferred work in run. Because the object rides in an intent, every field a
 * subclass holds must also be serializable.
 */
package com.fenvolia.common.genericactions;

import android.content.Context;

import java.io.Serializable;

/**
 * Something to do later, e.g. when a notification button is touched: it travels in an intent to
 * ServiceGenericActions, which runs it.
 */
public abstract class GenericAction implements Serializable {
	public abstract void run(Context context);
}
