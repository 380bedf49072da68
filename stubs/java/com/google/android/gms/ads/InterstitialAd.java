// Stand-in for Play services' InterstitialAd (not on Maven Central): loads at once and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        // Heard before loadAd returns, while the real ad reports its load later.
        if (adListener != null) adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
