/*
 * Configures BillingPreferenceActivity through overrides: an in-app full version checked with the
 * shared public key, no separate full-version package, and a lite status read again from
 * LiteLicense.
 */
package com.fenvolia.autoyoutube.activity;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.common.billing.BillingPreferenceActivity;
import com.fenvolia.common.billing.LiteLicense;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.trial.activity.ActivityStartTrial;

/**
 * The app's settings screen, opened from the launcher: the in-app full version and the trial, Tasker, FAQ,
 * logs, and the error-notification and system-log settings.
 */
public class ActivitySettings extends BillingPreferenceActivity {
    @Override
    public int getLayoutResId() {
        return R.xml.billing_settings;
    }

    @Override
    public String getPublicKey() {
        return PreferenceActivitySingleInAppFullVersion.PUBLIC_KEY;
    }

    @Override
    public String getFullVersionPackage() {
        // Null because nothing is sold as a separate package, as hasSeperateFullVersion returning
        // false also says.
        return null;
    }

    @Override
    public boolean hasInAppFull() {
        return true;
    }

    @Override
    public boolean hasSeperateFullVersion() {
        return false;
    }

    /**
     * As on the config screens, the purchase is offered without a trial; the trial has its own entry.
     */
    @Override
    public boolean hasTrial() {
        return false;
    }

    @Override
    public boolean isLite() {
        // Computed again on every call, with the same key that getPublicKey returns.
        return LiteLicense.refreshAndCheckLite(this, getPublicKey());
    }

    @Override
    protected String getTutorialsPage() {
        // Tutorials lead to the FAQ page.
        return getFaqPage();
    }

    @Override
    public void startTrial() {
        ActivityStartTrial.startTrial(this, null);
    }
}
