/*
 * Adds a smart banner to an activity's root view and, when enough time has passed, loads an
 * interstitial, using Google Mobile Ads. The constructor takes the first child of
 * android.R.id.content and hands it to loadAdsWithPosition, which inserts the banner at index 0
 * and starts both loads with one shared AdRequest. The context stored there is used later by
 * showInterstitial to save the show time in Prefs under the same key that the load check reads.
 * hideBanner, pauseBanner and resumeBanner do nothing unless a banner was created.
 */
package com.fenvolia.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolia.common8.AndroidVersion;

public class AdManager {
    /**
     * Set on the first getScreenSize call and never recomputed, so later rotation or display
     * changes are not reflected.
     */
    private Point screenSize;
    /**
     * Set by loadAdsWithPosition; showInterstitial needs it to save the show time.
     */
    private Context context;
    /**
     * Stays null when no banner was created, and every public method checks for that.
     */
    private AdView bannerView;
    private InterstitialAd interstitial;

    private void loadAds(Context context, boolean banner, boolean fullscreen, ViewGroup adParent) {
        // Always inserts the banner before the parent's existing children.
        loadAdsWithPosition(context, banner, fullscreen, adParent, true);
    }

    /**
     * getRealSize needs API 17; the only caller runs it under an API 18 check.
     */
    @TargetApi(17)
    public Point getScreenSize(Context c) {
        if (screenSize == null) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenSize = new Point();
            display.getRealSize(screenSize);
        }
        return screenSize;
    }

    private void loadAdsWithPosition(Context context, boolean banner, boolean fullscreen, ViewGroup adParent, boolean addFirst) {
        this.context = context;
        String adUnitFullScreen = context.getString(R.string.ad_unit_full_screen);

        if (banner && AndroidVersion.isAtLeast(14)) {
            String screensAdUnit = context.getString(R.string.ad_unit_screens);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("5E36A7B23A74C5973378C82FD1435130")
                    .addTestDevice("608D22355FD378A277B06E9F81C42C32")
                    .build();
            // A missing or empty unit id, or a null parent, skips only the banner; the
            // interstitial branch below still runs.
            if (screensAdUnit != null && !"".equals(screensAdUnit) && adParent != null) {
                bannerView = new AdView(context);
                if (AndroidVersion.isAtLeast(18)) {
                    Point point = getScreenSize(context);
                    // getRealSize measures the whole display, so on a 1080x1920 panel the banner
                    // is 1080 px wide with a wrapped height.
                    bannerView.setLayoutParams(new LinearLayout.LayoutParams(point.x, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                bannerView.setAdSize(AdSize.SMART_BANNER);
                bannerView.setAdUnitId(screensAdUnit);
                if (addFirst)
                    adParent.addView(bannerView, 0);
                else
                    adParent.addView(bannerView);
                bannerView.loadAd(adRequest);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("ADS", "Ad loaded");
                    }
                });
            }
            // Nested inside the banner branch, so an interstitial is considered only when banner
            // is true and the API level is at least 14.
            if (fullscreen) {
                if (adUnitFullScreen != null && !"".equals(adUnitFullScreen)) {
                    // minimum seconds between two interstitials
                    int secs = 30 * 60;
                    String id = "fullscreenadsyeah";
                    // Seeds the key only when it is absent, so restarts do not move the stored
                    // time forward.
                    if (!Prefs.contains(context, id))
                        Prefs.saveTime(context, id);
                    boolean loadInterstitial = Prefs.isTimeElapsed(context, id, secs, false, false);
                    // When the interval has not elapsed, interstitial keeps its old value, which
                    // on a fresh manager is null.
                    if (loadInterstitial) {
                        interstitial = new InterstitialAd(context);
                        interstitial.setAdUnitId(adUnitFullScreen);
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Log.v("ADS", "Interstitial loaded");
                            }
                        });
                        interstitial.loadAd(adRequest);
                    }
                }

            }
        }
    }

    public void showInterstitial() {
        if (interstitial != null)
            if (interstitial.isLoaded()) {
                // Saved before show so the next load check counts from this show.
                Prefs.saveTime(context, "fullscreenadsyeah");
                interstitial.show();
            }
    }

    public AdManager(Activity activity, boolean createBanner, boolean createFullScreen) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Null when the activity has no content view yet; the banner is then skipped.
        final ViewGroup adParent = (ViewGroup) content.getChildAt(0);

        loadAds(activity, createBanner, createFullScreen, adParent);
    }

    public void hideBanner() {
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }

    public void pauseBanner() {
        if (bannerView != null)
            bannerView.pause();
    }

    public void resumeBanner() {
        if (bannerView != null)
            bannerView.resume();
    }
}
