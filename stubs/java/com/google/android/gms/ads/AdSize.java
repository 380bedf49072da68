// Stand-in for Play services' AdSize (not on Maven Central): only the full-width banner size.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the real AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
