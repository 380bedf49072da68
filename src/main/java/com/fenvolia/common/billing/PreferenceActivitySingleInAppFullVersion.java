/*
 * Adds a lite/full licensing flow, a prompt to exempt the app from battery optimization (Doze), a
 * help screen shown on first run, and an accept/cancel/info menu to a Tasker plugin preference
 * screen. After creation, doAfterOnCreated may ask about Doze and shows help once per concrete
 * subclass. It then saves the public key and checks the license asynchronously; a full license
 * closes any ad dialog and may finish with the Tasker result. When ads close, a second async check
 * offers unlocking through ActivityBuyFullVersion, with trial, in-app or separate-package routes
 * chosen by overridable hooks.
 */
package com.fenvolia.common.billing;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.dialogs.Dialogs;
import com.fenvolia.common.dialogs.InfoDialog;
import com.fenvolia.common.dialogs.DialogHelper;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.functions.BiConsumer;

public abstract class PreferenceActivitySingleInAppFullVersion<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingle<TIntent> {
    public static final String PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    ProgressDialog progressPurchase = null;


    /**
     * Classifies by API level. Below 21 the state is irrelevant, and on 21–22 it cannot be
     * queried. From 23, PowerManager answers, and a null PowerManager yields ERROR_GETTING_STATE
     * instead of an exception. For example, API 22 returns
     * UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING without touching PowerManager.
     */
    public static WhiteListedInBatteryOptimizations getIfAppIsWhiteListedFromBatteryOptimizations(Context context, String packageName) {
        WhiteListedInBatteryOptimizations toReturn = WhiteListedInBatteryOptimizations.IRRELEVANT_OLD_ANDROID_API;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            toReturn = WhiteListedInBatteryOptimizations.IRRELEVANT_OLD_ANDROID_API;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            toReturn = WhiteListedInBatteryOptimizations.UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                toReturn = WhiteListedInBatteryOptimizations.ERROR_GETTING_STATE;
            } else {

                toReturn = pm.isIgnoringBatteryOptimizations(packageName) ? WhiteListedInBatteryOptimizations.WHITE_LISTED : WhiteListedInBatteryOptimizations.NOT_WHITE_LISTED;
            }
        }
        return toReturn;
    }

    /**
     * Only WHITE_LISTED and NOT_WHITE_LISTED lead
     * prepareIntentForWhiteListingOfBatteryOptimization to return an intent; every other value
     * gives null.
     */
    public enum WhiteListedInBatteryOptimizations {
        WHITE_LISTED,
        NOT_WHITE_LISTED,
        ERROR_GETTING_STATE,
        UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING,
        IRRELEVANT_OLD_ANDROID_API;
    }
    /**
     * Returns null when nothing can be shown: below API 21, permission denied, state unknown or
     * errored, or already exempt with showIfWhiteListed false. Callers must null-check the result.
     * On API 21–22 the lookup returns UNKNOWN, so the default branch keeps the API 23 settings
     * actions from being used there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean showIfWhiteListed) {
        //If we can't ask for optimizations, there's no way to make the app white listed since there's no intent to use
        //So if we want to do something with it, at least check that we can
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                return null;
            }
        } else {
            return null;
        }

        WhiteListedInBatteryOptimizations whiteListed = getIfAppIsWhiteListedFromBatteryOptimizations(context, packageName);
        switch (whiteListed) {
            case WHITE_LISTED:
                // The app is already exempt, so the general exemption list opens only when the
                // caller asked for it.
                return showIfWhiteListed ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS) : null;
            case NOT_WHITE_LISTED:
                // The request action needs a package: URI naming the app to exempt.
                return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + packageName));
            default:
                return null;
        }
    }

    /**
     * Subclasses override this to supply their own key. The value goes to LiteLicense, to every
     * ActivityBuyFullVersion.start call, and into preferences under "publickeysetting".
     */
    protected String getPublicKey() {
        return PUBLIC_KEY;
    }

    /**
     * Returns true only when the base class says this launch should finish after ads and
     * finishWithTaskerIntent succeeds; otherwise the screen stays open.
     */
    public boolean finishIfIsNoPreferenceActivity() {
        if (shouldFinishWithTaskerIntentAfterAds()) {
            return super.finishWithTaskerIntent();
        }
        return false;
    }

    @Override
    protected void notifyException(Throwable ex) {
        Util.showException(context, ex);
    }

    protected boolean showDozeIgnoreRequest() {
        return false;
    }

    protected boolean showHelpScreenOnTheFirstTime() {
        return false;
    }

    /**
     * Prompts only if the subclass opts in and an intent exists. Passing false means apps that are
     * already exempt are never prompted.
     */
    private void requestDozeIgnoreIfNeeded() {
        if (!showDozeIgnoreRequest())
            return;
        Intent intent = prepareIntentForWhiteListingOfBatteryOptimization(context, context.getPackageName(), false);
        if (intent == null)
            return;
        DialogRx.showDialogYesNo(context, "Run in the Background", "Since this action may be blocked by Doze while running, it may not work correctly if " + Util.getAppName() + " isn't allowed to override Doze.\n\nGive it access to ignore Doze?").subscribe(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean aBoolean, Throwable throwable) throws Exception {
                // A dialog error is shown as a toast; otherwise the prepared request intent is
                // launched.
                if (throwable != null)
                    DialogRx.showErrorToast(throwable);
                else
                    startActivity(intent);
            }
        });
    }

    @Override
    protected void doAfterOnCreated() {
        super.doAfterOnCreated();
        requestDozeIgnoreIfNeeded();
        if (showHelpScreenOnTheFirstTime()) {
            // The key includes the concrete class name, so each subclass screen shows its help
            // once, independently of the others. The flag is written after the dialog, so help
            // appears only while the flag is unset.
            String helpKey = "helpfirsttimee" + this.getClass().getName();
            if (!Prefs.getBoolean(context, helpKey)) {
                showDialogInfo(true);
                Prefs.putBoolean(context, helpKey, true);
            }
        }
        // Runs on every creation, overwriting any earlier stored key.
        Prefs.putString(this, "publickeysetting", getPublicKey());
        isLiteWithCheck(new ResultCallback<Boolean>() {
            @Override
            public void run(Boolean result) {
                // A false result means the full version. The ad dialog is closed, and a launch
                // that should finish after ads returns its Tasker result at once. A lite result
                // changes nothing here.
                if (result == false) {
                    if (PreferenceActivitySingleInAppFullVersion.this.dialogAds != null)
                        Util.dismiss(PreferenceActivitySingleInAppFullVersion.this.dialogAds);
                    finishIfIsNoPreferenceActivity();
                }
            }
        });
    }

    /**
     * When true, shouldShowAds returns false, and the flag is forwarded to each purchase screen
     * start.
     */
    protected boolean shouldPurchaseThroughAutoApps() {
        return false;
    }

    @Override
    protected void doAfterClosingAds() {
        // Nothing happens for the full version. In lite, a confirmation leads to one of three
        // routes: a trial if offerTrial is true; an OK/Cancel benefits dialog when there is no
        // separate package; otherwise the purchase screen for that package.
        isLiteWithCheck(new ResultCallback<Boolean>() {
            @Override
            public void run(Boolean result) {
                if (result == false)
                    return;

                // Declared final so the inner Runnable can capture it. The default null means
                // unlocking in-app.
                final String packageName = getSeparateFullVersionPackageName();
                String msg = "Unlock app now?";
                Dialogs.showConfirm(PreferenceActivitySingleInAppFullVersion.this.context, "Unlock", msg, new Runnable() {
                    public void run() {
                        // The trial route is checked before the package name; the fourth argument
                        // true requests a trial of getNumberOfTrialDays days.
                        if (PreferenceActivitySingleInAppFullVersion.this.offerTrial())
                            ActivityBuyFullVersion.start(PreferenceActivitySingleInAppFullVersion.this, packageName, PreferenceActivitySingleInAppFullVersion.this.getPublicKey(), true, PreferenceActivitySingleInAppFullVersion.this.getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
                        else if (packageName == null) {
                            Dialogs.showOkCancel(PreferenceActivitySingleInAppFullVersion.this, "Full Version", getFullVersionSentence(), new ResultCallback<DialogInterface>() {
                                public void run(DialogInterface dialog) {
                                    // The OK dialog is dismissed before the purchase screen
                                    // starts, so it isn't left behind it.
                                    Util.dismiss((Dialog) dialog);
                                    ActivityBuyFullVersion.start(PreferenceActivitySingleInAppFullVersion.this, null, PreferenceActivitySingleInAppFullVersion.this.getPublicKey(), false, PreferenceActivitySingleInAppFullVersion.this.getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
                                }
                            }, new ResultCallback<DialogInterface>() {
                                public void run(DialogInterface dialog) {
                                    // Declining still lets a launch that should finish after ads
                                    // return its Tasker result.
                                    PreferenceActivitySingleInAppFullVersion.this.finishIfIsNoPreferenceActivity();
                                }
                            });
                        } else {
                            ActivityBuyFullVersion.start(PreferenceActivitySingleInAppFullVersion.this, packageName, PreferenceActivitySingleInAppFullVersion.this.getPublicKey(), false, PreferenceActivitySingleInAppFullVersion.this.getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
                        }
                    }
                });
            }
        });
    }

    /**
     * With the default benefits this reads "Get full version now to disable these ads?".
     */
    public String getFullVersionSentence() {
        return "Get full version now to " + getFullVersionBenefits() + "?";
    }

    public String getTrialVersionSentence() {
        return "Get 7 day trial of full version now to " + getFullVersionBenefits() + "?";
    }

    /**
     * Synchronous, so it runs on the calling thread. shouldShowAds and shouldShowAdsAdmob reach it
     * through isLiteNoTrial.
     */
    protected boolean isLite() {
        return LiteLicense.refreshAndCheckLite(this, getPublicKey());
    }

    /**
     * The asynchronous counterpart: the callback receives true for lite and false for full.
     */
    public void isLiteWithCheck(ResultCallback<Boolean> callback) {
        LiteLicense.refreshAndCheckLiteAsync(this, getPublicKey(), callback);
    }

    @Override
    protected boolean shouldShowAds() {
        // Unlike shouldShowAdsAdmob, this also returns false whenever
        // shouldPurchaseThroughAutoApps is true.
        return (isLiteNoTrial()) && !shouldPurchaseThroughAutoApps();
    }

    @Override
    protected boolean shouldShowAdsAdmob() {
        return isLiteNoTrial();

    }

    /**
     * The default simply equals isLite; subclasses can override it to exclude trial users from
     * ads.
     */
    protected boolean isLiteNoTrial() {
        return isLite();
    }

    protected String getFullVersionBenefits() {
        return "disable these ads";
    }

    /**
     * Null selects in-app unlocking in doAfterClosingAds; a non-null name is passed to the
     * purchase screen.
     */
    protected String getSeparateFullVersionPackageName() {
        return null;
    }

    protected boolean offerTrial() {
        return false;
    }

    /**
     * Passed to every ActivityBuyFullVersion.start call, whether or not a trial is offered.
     */
    protected Integer getNumberOfTrialDays() {
        return 7;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; other ids fall through to the base
        // class.
        if (item.getItemId() == AppResources.id.config_accept) {
            finishWithTaskerIntent();
            return true;
        }
        if (item.getItemId() == AppResources.id.config_cancel) {
            finish();
            return true;
        }
        if (item.getItemId() == AppResources.id.config_help) {
            // Passes false, so opening help from the menu never schedules the reminder.
            showDialogInfo(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With remindUser, dismissing the info dialog triggers a reminder through Util.runOnce under a
     * fixed key. Unlike the class-specific help key, that key is shared by all subclasses.
     */
    protected void showDialogInfo(boolean remindUser) {
        InfoDialog dialog = new InfoDialog(this);
        dialog.show();
        if (remindUser)
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Util.runOnce(context, "reminduserthathecancheckdialoginfo", new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showInfo(context, "Info Always Available", "You can always click the (i) icon on the top right over there to find out more about the particular condition/action you're configuring.\n\nJust FYI ;)");

                        }
                    });
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu chosen by the subclass; whether the menu is shown is left to the base
        // class's return value.
        getMenuInflater().inflate(getMenuResId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A replacement menu needs config_accept, config_cancel and config_help items for those
     * actions in onOptionsItemSelected to be reachable.
     */
    protected int getMenuResId() {
        return AppResources.menu.menu_info_tasker;
    }


}
