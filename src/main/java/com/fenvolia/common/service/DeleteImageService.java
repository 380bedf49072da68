/*
 * Removes one file, named by an intent extra, from the app's cache directory on the service's
 * worker thread.
 */
package com.fenvolia.common.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Deletes a notification's picture from the cache folder (when the notification is dismissed).
 */
public class DeleteImageService extends IntentService {
	public static final String DELETE_IMAGE_EXTRA = "DELETE_IMAGE_EXTRA";

	public DeleteImageService() {
		super("DeleteImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or an absent extra does nothing; the name is resolved relative to
		// getCacheDir().
		String fileName = intent != null ? intent.getStringExtra(DELETE_IMAGE_EXTRA) : null;
		if (fileName != null) {
			// The boolean result is dropped, so a file that is already gone is silently ignored.
			new File(getCacheDir(), fileName).delete();
		}
	}
}
