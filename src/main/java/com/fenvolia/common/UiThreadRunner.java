/*
 * Runs a Runnable on the main thread, either synchronously or posted to the main Looper's queue.
 */
package com.fenvolia.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread from any thread: at once when already there, else posted.
 */
public class UiThreadRunner {
	public void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
