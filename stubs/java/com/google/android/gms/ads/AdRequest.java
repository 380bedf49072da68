// Stand-in for Play services' AdRequest (not on Maven Central): carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            // The device id is dropped, while the real builder records it for test ads.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
