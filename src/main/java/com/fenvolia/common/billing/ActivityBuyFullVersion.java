/*
 * Runs one attempt at getting the full version and then finishes itself. start packs the caller's
 * choices into the intent, and onCreate either buys at once or first asks the user to choose
 * between a trial and buying. buy picks AutoApps, a store page or the in-app purchase from the
 * extras. The in-app path sets up IabHelper, launches the purchase flow and always ends in
 * finishPurchase, which disposes the helper, checks the licence again and reports the outcome. The
 * trial path ends when onActivityResult sees BillingPreferenceActivity.REQUEST_CODE_START_TRIAL.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autoapps.AutoAppsSender;
import com.fenvolia.common.PlayStoreIntents;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.trial.activity.ActivityStartTrial;

/**
 * Gets the full version: through AutoApps, from the store page of a separate full-version app, or
 * as the in-app "full" purchase. When a trial is offered the user first chooses between the trial
 * and buying.
 */
public class ActivityBuyFullVersion extends Activity {
	private static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
	private static final String EXTRA_PUBLIC_KEY = "EXTRA_PUBLIC_KEY";
	private static final String EXTRA_OFFER_TRIAL = "EXTRA_OFFER_TRIAL";
	private static final String EXTRA_TRIAL_DAYS = "EXTRA_TRIAL_DAYS";
	private static final String EXTRA_THROUGH_AUTOAPPS = "EXTRA_THROUGH_AUTOAPPS";
	/**
	 * Request code under which the in-app purchase flow is launched.
	 */
	private static final int REQUEST_PURCHASE = 10001;

	/**
	 * A null packageName means the in-app purchase.
	 */
	public static void start(Context context, String packageName, String publicKey, boolean offerTrial, Integer trialDays, boolean throughAutoApps) {
		Intent intent = new Intent(context, ActivityBuyFullVersion.class);
		intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
		intent.putExtra(EXTRA_PUBLIC_KEY, publicKey);
		intent.putExtra(EXTRA_OFFER_TRIAL, offerTrial);
		intent.putExtra(EXTRA_TRIAL_DAYS, trialDays);
		intent.putExtra(EXTRA_THROUGH_AUTOAPPS, throughAutoApps);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, or Android refuses it.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the activity is being re-created, and returning here keeps the
		// dialog or purchase from being started a second time.
		if (savedInstanceState != null)
			return;
		if (!getIntent().getBooleanExtra(EXTRA_OFFER_TRIAL, false)) {
			buy();
			return;
		}
		// Falls back to 7 when no trial length was passed.
		int days = getIntent().getIntExtra(EXTRA_TRIAL_DAYS, 7);
		new AlertDialog.Builder(this)
				.setTitle("Full Version")
				.setMessage("Start a " + days + " day trial of the full version or buy it now?")
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buy();
					}
				})
				.setNeutralButton("Start Trial", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityStartTrial.startTrial(ActivityBuyFullVersion.this, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void buy() {
		String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
		// The AutoApps check comes first, so it wins even when a package name is also set.
		if (getIntent().getBooleanExtra(EXTRA_THROUGH_AUTOAPPS, false)) {
			// AutoApps sells the unlock itself; without it installed, its store page opens.
			Intent autoApps = getPackageManager().getLaunchIntentForPackage(AutoAppsSender.PACKAGE_NAME);
			startActivity(autoApps != null ? autoApps : PlayStoreIntents.getAppIntent(AutoAppsSender.PACKAGE_NAME));
			finish();
		} else if (packageName != null) {
			// The full-version app is bought on its store page, so this activity has nothing more
			// to do and finishes.
			startActivity(PlayStoreIntents.getAppIntent(packageName));
			finish();
		} else {
			// With neither AutoApps nor a package, the in-app "full" item is bought with the given
			// public key.
			buyInApp(getIntent().getStringExtra(EXTRA_PUBLIC_KEY));
		}
	}

	/**
	 * Whatever the purchase flow says, the licence is asked again, so only an owned purchase
	 * unlocks.
	 */
	private void buyInApp(final String publicKey) {
		final IabHelper helper = new IabHelper(this, publicKey);
		helper.startSetup(new IabHelper.SetupListener() {
			@Override
			public void onSetupDone(IabResult result) {
				// A failed setup skips the purchase but still goes through finishPurchase, so the
				// helper is disposed and the activity finishes.
				if (result.isFailure()) {
					finishPurchase(helper, result);
					return;
				}
				helper.launchPurchaseFlow(ActivityBuyFullVersion.this, "full", REQUEST_PURCHASE, new IabHelper.PurchaseListener() {
					@Override
					public void onPurchaseFinished(IabResult result) {
						finishPurchase(helper, result);
					}
				});
			}
		});
	}

	private void finishPurchase(IabHelper helper, final IabResult result) {
		// Disposed before the licence check because the helper is not used again.
		helper.dispose();
		LiteLicense.refreshLicenseAsync(this, getIntent().getStringExtra(EXTRA_PUBLIC_KEY), new ResultCallback<Boolean>() {
			@Override
			public void run(Boolean isLite) {
				// If the licence still reads as lite, the purchase result's message is shown as
				// the reason, even when that result reported success.
				Util.showMessage(ActivityBuyFullVersion.this, isLite ? "Purchase failed: " + result.getMessage() : "Full version unlocked. Thank you!");
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the trial screen's result ends this activity; any other result reaches super and
		// nothing more.
		if (requestCode == BillingPreferenceActivity.REQUEST_CODE_START_TRIAL)
			finish();
	}
}
