// Stand-in for Play services (com.google.android.gms:play-services-base), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The stand-in never fails to connect, so it has no message.
     */
    public String getErrorMessage() {
        return null;
    }
}
