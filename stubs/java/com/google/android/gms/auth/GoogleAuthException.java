// Stand-in for Play services (com.google.android.gms:play-services-auth), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.auth;

/**
 * A token could not be had for the account and scope.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
