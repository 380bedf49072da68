/*
 * Decides whether the app runs in lite mode and keeps that decision in Prefs. checkLicenseWithKeys
 * asks AutoApps first, then optionally an in-app purchase refresh and an unlock key. It caches the
 * answer under "liteCached" and limits rechecks with the "liteCheckingBaby" interval. The in-app
 * path goes through IabHelper: setup, then an inventory query whose result writes the flag that
 * isLite and isLiteVersion read back. The trial helpers count days from the stored
 * "localfirsttime" value.
 */
package com.fenvolia.common.billing;

import android.content.Context;
import android.text.format.Time;

import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.log.ActivityLogTabs;

public class LiteLicense {

    /**
     * Prefs key of the flag written by setFullFlag; isLite and isLiteVersion report lite whenever
     * Prefs.isSet is false for it.
     */
    public static String isFullKey = "isfull";

    public synchronized static boolean checkLicense(Context context) {
        return checkLicenseWithKeys(context, false, null, null, null);
    }

    /**
     * Returns true for lite. Between checks it returns the cached value, which is true when
     * nothing is cached yet. Each source can only turn lite into not-lite: AutoApps first, then
     * the in-app refresh when fromInApp is set, then the unlock key when testKey is non-null. Once
     * one source reports a license, the later sources are skipped.
     */
    public static synchronized boolean checkLicenseWithKeys(Context context, boolean fromInApp, String key, String testKey, String testKeyExtra) {
        boolean isLicensed = Prefs.getBoolean(context, "liteCached", true);
        // The interval argument is 10 while the cached answer is lite and 60*60*24 = 86400
        // otherwise, so a lite result is rechecked far sooner than a licensed one.
        boolean timeToWaitAfterBabyToCheckBaby = Prefs.hasIntervalPassed(context, "liteCheckingBaby", isLicensed ? 10 : 60 * 60 * 24, false, false);
        if (timeToWaitAfterBabyToCheckBaby) {
            boolean isLite = !BroadcastReceiverAutoApps.isLicensedByAutoApps(context);
            ActivityLogTabs.addLog(context, "Lite from AutoApps: " + isLite);
            if (isLite && fromInApp) {
                // This reads the stored full flag. The refresh started here changes that flag only
                // when its inventory query completes, so a new purchase may show only on a later
                // check.
                isLite = refreshAndCheckLite(context, key);
                ActivityLogTabs.addLog(context, "Lite from In-App: " + isLite);
            }
            if (isLite && testKey != null) {
                isLite = !Util.hasUnlockKey(context, testKey, false, testKeyExtra);
                ActivityLogTabs.addLog(context, "Lite from Unlock Key: " + isLite);
            }

            isLicensed = isLite;
            if (!isLicensed && Util.isLiteForced(context)) {
                // a forced lite result is neither cached nor does it restart the check interval
                isLicensed = true;
            } else {
                // Caching and restarting the interval together mean that calls within the next
                // interval return this answer without asking any source.
                Prefs.setBoolean(context, "liteCached", isLicensed);
                Prefs.restartInterval(context, "liteCheckingBaby");
            }
        }

        return isLicensed;
    }

    static boolean isLiteVersion(Context context) {
        return !Prefs.isSet(context, isFullKey);
    }

    public static boolean isLite(Context context) {
        return !Prefs.isSet(context, isFullKey);
    }

    /**
     * Starts a refresh with no callback and returns the stored flag as it stands when this call
     * returns. With a null key nothing is refreshed.
     */
    public static boolean refreshAndCheckLite(Context context, String licenseKey) {
        refreshLicenseAsync(context, licenseKey, null);
        return isLiteVersion(context);
    }

    public static boolean refreshAndCheckLiteAsync(final Context context, final String licenseKey, final ResultCallback<Boolean> callback) {
        refreshLicenseAsync(context, licenseKey, callback);
        return !Prefs.isSet(context, isFullKey);
    }

    /**
     * Returns at once, without ever calling the callback, when licenseKey is null. Otherwise every
     * completion path ends in notifyResult, which reports lite (true) or full (false).
     */
    public static void refreshLicenseAsync(final Context context, final String licenseKey, final ResultCallback<Boolean> callback) {
        if (licenseKey == null)
            return;
        final IabHelper helper = new IabHelper(context, licenseKey);
        helper.startSetup(new IabHelper.SetupListener() {
            @Override
            public void onSetupDone(IabResult result) {
                if (result.isSuccess()) {
                    helper.queryInventory(new IabHelper.InventoryListener() {
                        @Override
                        public void onInventoryQueried(IabResult result, Inventory inv) {
                            // A failed query leaves the stored flag untouched and reports it as it
                            // is.
                            if (result.isFailure()) {
                                if (result != null)
                                    ActivityLogTabs.addLog(context, "In-app licence failed: " + result.getMessage());
                                boolean isLite = isLiteVersion(context);
                                notifyResult(isLite);

                            } else {
                                // A purchase of either product id counts as full.
                                boolean isFull = inv.hasPurchase("full") || inv.hasPurchase("fullsub");
                                // The licensed broadcast goes out only on the change from lite to
                                // full, so refreshing an install that is already full does not
                                // resend it. It must come before setFullFlag, because
                                // isLiteVersion would read false afterwards.
                                if (isFull && isLiteVersion(context)) {
                                    ServiceCheckLicense.sendLicensedBroadcast(context);
                                }
                                // Written in both directions: a successful inventory with no
                                // purchase clears a full flag set earlier.
                                setFullFlag(context, isFull);

                                notifyResult(!isFull);
                            }
                        }
                    });
                } else {
                    // A failed setup also falls back to the stored flag.
                    notifyResult(isLiteVersion(context));
                }
            }

            // The helper is disposed before the callback runs. A dispose error is only logged, so
            // the callback still gets the result.
            private void notifyResult(boolean isLite) {
                try {
                    helper.dispose();
                } catch (Exception e) {
                    ActivityLogTabs.addTaggedLog(context, "Error disposing IabHelper: " + e.toString(), "IAP");
                }

                if (callback != null) callback.run(isLite);
            }

        });
    }

    private static String transRestoredKey = "transrestored";

    public static void setFullFlag(Context context, boolean isFull) {
        Prefs.setBoolean(context, isFullKey, isFull);
    }

    /**
     * 0 means no first-use time was stored, which getFirstTimePlusDays treats as having no trial
     * start.
     */
    public static long getLocalFirstTime(Context context) {
        return Prefs.getLong(context, "localfirsttime", 0L);
    }

    public static void cancelLiteNotification(Context context) {
        new NotificationInfo(context).setId("liteonaction").cancel();
    }

    /**
     * False when no first-use time is stored; otherwise true until the moment that lies the given
     * number of days after it.
     */
    public static boolean isWithinTrialDays(Context context, int days) {
        Time daysFromFirstTime = getFirstTimePlusDays(context, days);
        if (daysFromFirstTime == null) {
            return false;
        }
        Time now = new Time();
        now.setToNow();
        return now.before(daysFromFirstTime);
    }

    public static Time getFirstTimePlusDays(Context context, int days) {
        long firstTime = getLocalFirstTime(context);
        if (firstTime == 0)
            return null;
        Time daysFromFirstTime = new Time();
        daysFromFirstTime.set(firstTime);
        // Adding to monthDay can run past the month's end, and normalize rolls it over: day 30 of
        // a 31-day month plus 5 becomes day 4 of the next month.
        daysFromFirstTime.monthDay += days;
        daysFromFirstTime.normalize(false);
        return daysFromFirstTime;
    }

    /**
     * A null day gives null; otherwise the result is year-month-day with a 24-hour time.
     */
    public static String formatTime(Time day) {
        return day != null ? day.format("%Y-%m-%d %H:%M:%S") : null;
    }
}
