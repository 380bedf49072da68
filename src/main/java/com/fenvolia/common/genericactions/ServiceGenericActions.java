/*
 * Wraps an action into an intent addressed to this service. When the intent arrives, the service
 * runs that action on its worker thread.
 */
package com.fenvolia.common.genericactions;

import android.app.IntentService;
import android.content.Intent;

import com.fenvolia.common.App;

/**
 * Runs the GenericAction that its intent carries.
 */
public class ServiceGenericActions extends IntentService {
	private static final String EXTRA_ACTION = "EXTRA_GENERIC_ACTION";

	public ServiceGenericActions() {
		super("ServiceGenericActions");
	}

	public static Intent createActionIntent(GenericAction action) {
		// Uses App.getInstance() as the context, so callers need no Context of their own.
		return new Intent(App.getInstance(), ServiceGenericActions.class).putExtra(EXTRA_ACTION, action);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or a missing extra is ignored, and nothing runs.
		GenericAction action = intent != null ? (GenericAction) intent.getSerializableExtra(EXTRA_ACTION) : null;
		if (action != null) {
			action.run(this);
		}
	}
}
