/*
 * Each instance starts one thread that calls doNoResult once; the creator gets no handle to join
 * that thread.
 */
package com.fenvolia.common;

/**
 * Work that gives nothing back: doNoResult runs on a new thread as soon as the action is made.
 */
public abstract class ActionNoResult {
	public ActionNoResult() {
		new Thread() {
			@Override
			public void run() {
				doNoResult();
			}
		}.start();
	}

	protected abstract void doNoResult();
}
