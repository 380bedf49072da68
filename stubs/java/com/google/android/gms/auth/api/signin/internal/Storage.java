// Stand-in for Play services (com.google.android.gms:play-services-auth), which Maven Central does
// not serve. Keeps the account signed in through the stand-in in the app's shared preferences.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Storage {
    private static final String KEY_EMAIL = "googleSignInAccount.email";
    private static final String KEY_DISPLAY_NAME = "googleSignInAccount.displayName";
    private final SharedPreferences preferences;

    private Storage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static Storage getInstance(Context context) {
        // A new object on each call, where the real getInstance keeps one; all of them read the
        // same preferences file, so saved sign-in state is still shared.
        return new Storage(context);
    }

    public GoogleSignInAccount getSavedDefaultGoogleSignInAccount() {
        String email = preferences.getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email, preferences.getString(KEY_DISPLAY_NAME, null));
    }

    public void saveDefaultGoogleSignInAccount(GoogleSignInAccount account) {
        preferences.edit().putString(KEY_EMAIL, account.getEmail()).putString(KEY_DISPLAY_NAME, account.getDisplayName()).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
