// Stand-in for Play services' AdListener (not on Maven Central).
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The only callback here; the real class also has others, such as onAdFailedToLoad and
     * onAdClosed.
     */
    public void onAdLoaded() {
    }
}
