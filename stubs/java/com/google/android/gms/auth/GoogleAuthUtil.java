// Stand-in for Play services (com.google.android.gms:play-services-auth), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;

import java.io.IOException;

/**
 * Gives an OAuth2 token only for the account signed in through the sign-in stand-in; any other
 * account has not given permission and gets GoogleAuthException("NeedPermission"), as the real
 * UserRecoverableAuthException says.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount signedIn = Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
        if (signedIn == null || !signedIn.getEmail().equals(accountName)) {
            throw new GoogleAuthException("NeedPermission");
        }
        // Built on the device without asking Google's servers, unlike the real method, so the same
        // account and scope always give the same string.
        return "stub-token." + accountName + "." + Integer.toHexString(scope.hashCode());
    }
}
