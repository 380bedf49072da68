// Stand-in for Play services (com.google.android.gms:play-services-auth), which Maven Central does
// not serve: the account chooser that the sign-in intent opens. The account "chosen" is the one the
// system property stub.google.account names (a test may set it with System.setProperty); without
// it sign-in is cancelled (status 12501, SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    public static final String PROPERTY_ACCOUNT = "stub.google.account";
    public static final String EXTRA_STATUS_CODE = "stub.signin.statusCode";
    public static final String EXTRA_STATUS_MESSAGE = "stub.signin.statusMessage";
    public static final String EXTRA_EMAIL = "stub.signin.email";
    public static final String EXTRA_DISPLAY_NAME = "stub.signin.displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(PROPERTY_ACCOUNT);
        Intent data = new Intent();
        if (email == null || email.isEmpty()) {
            data.putExtra(EXTRA_STATUS_CODE, 12501).putExtra(EXTRA_STATUS_MESSAGE, "No Google account chosen (" + PROPERTY_ACCOUNT + " is not set)");
            setResult(RESULT_CANCELED, data);
        } else {
            GoogleSignInAccount account = new GoogleSignInAccount(email, email.split("@")[0]);
            Storage.getInstance(this).saveDefaultGoogleSignInAccount(account);
            data.putExtra(EXTRA_STATUS_CODE, 0).putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
