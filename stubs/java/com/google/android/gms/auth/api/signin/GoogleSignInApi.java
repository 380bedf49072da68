// Stand-in for Play services (com.google.android.gms:play-services-auth), which Maven Central does
// not serve: only the members this project calls. The sign-in intent opens the stand-in account
// chooser (internal.SignInHubActivity); the signed-in account is kept by internal.Storage.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    private static final int SIGN_IN_REQUIRED = 4;

    public Intent getSignInIntent(GoogleApiClient googleApiClient) {
        return new Intent(googleApiClient.getContext(), SignInHubActivity.class);
    }

    /**
     * Null when the intent does not come from the sign-in activity.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS_CODE)) {
            return null;
        }
        String email = data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        GoogleSignInAccount account = email == null ? null : new GoogleSignInAccount(email, data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME));
        return new GoogleSignInResult(account, new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, 0), data.getStringExtra(SignInHubActivity.EXTRA_STATUS_MESSAGE)));
    }

    /**
     * The account already signed in, without any screen; SIGN_IN_REQUIRED when there is none.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient googleApiClient) {
        GoogleSignInAccount account = Storage.getInstance(googleApiClient.getContext()).getSavedDefaultGoogleSignInAccount();
        Status status = account != null ? new Status(0) : new Status(SIGN_IN_REQUIRED, "Sign in required");
        // Always complete at once, where the real silentSignIn may give a pending result that must
        // be waited on or given a callback.
        return new OptionalPendingResult<>(new GoogleSignInResult(account, status));
    }

    public PendingResult<Status> signOut(GoogleApiClient googleApiClient) {
        Storage.getInstance(googleApiClient.getContext()).clear();
        return new PendingResult<>(new Status(0));
    }

    /**
     * Signing in again gives the permissions anew, so revoking them also signs out.
     */
    public PendingResult<Status> revokeAccess(GoogleApiClient googleApiClient) {
        Storage.getInstance(googleApiClient.getContext()).clear();
        return new PendingResult<>(new Status(0));
    }
}
