/*
 * Runs the sign-in step of starting a trial. On create it builds a sign-in client that asks for
 * the email and launches the sign-in screen. On the result it saves the signed-in email in
 * UtilTrial so CommunicatorTrial can get a token for it, then calls UtilTrial.startTrial with the
 * server passed in the intent. The activity ends with RESULT_OK carrying the end date and account
 * name, or with RESULT_CANCELED after showing an error. The saved account name is cleared again
 * once a date is returned.
 */
package com.fenvolia.trial.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.common.ActionNoResult;
import com.fenvolia.common.App;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.DialogProgress;
import com.fenvolia.trial.UtilTrial;

import java.io.IOException;

public class ActivityStartTrial extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final int RC_SIGN_IN = 12;

    public static final String EXTRA_SERVER_URL = "EXTRA_SERVER_URL";

    /**
     * The caller's onActivityResult receives the outcome under request code 13, with the date
     * stored under UtilTrial.DATE.
     */
    public static void startTrial(Activity activity, String server) {
        activity.startActivityForResult(getStartTrialIntent(server), 13);
    }

    public static Intent getStartTrialIntent(String server) {
        Intent intent = new Intent(App.getInstance(), ActivityStartTrial.class);
        // A null server is allowed; CommunicatorTrial then picks its default server.
        intent.putExtra(EXTRA_SERVER_URL, server);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        signIn();
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private GoogleApiClient googleApiClient;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code ends the activity without calling setResult.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            finish();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result == null || !result.isSuccess()) {
            finishWithError("Couldn't sign in with Google");
            return;
        }

        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct == null) {
            finishWithError("Couldn't get account from Google");
            return;
        }
        final String email = acct.getEmail();
        // The email must be saved before startTrial, because the token request reads the saved
        // account name.
        UtilTrial.setSavedAccountName(email);
        final DialogProgress dialogProgress = DialogProgress.show(this, getString(AppResources.StringIds.please_wait), "Starting trial...");
        new ActionNoResult() {

            @Override
            protected void doNoResult() {
                try {
                    // A missing extra yields null here, so the default server is used.
                    long trialDate = UtilTrial.startTrial(ActivityStartTrial.this.getIntent().getStringExtra(EXTRA_SERVER_URL));
                    ActivityStartTrial.this.finishWithDate(trialDate,email);
                    Util.showMessage(ActivityStartTrial.this.getApplicationContext(), "Started trial with " + email + "!");
                    dialogProgress.dismiss();
                } catch (IOException | GoogleAuthException e) {
                    ActivityStartTrial.this.finishWithError(e.getMessage());
                }
            }
        };
    }

    /**
     * Every failure path ends here; the caller sees RESULT_CANCELED and no date extra.
     */
    private void finishWithError(String message) {
        Util.showMessage(getApplicationContext(), "Error: " + message);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    private void finishWithDate(long date,String accountName) {
        Intent intent = new Intent();
        intent.putExtra(UtilTrial.DATE, date);
        intent.putExtra(UtilTrial.EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL, accountName);
        setResult(Activity.RESULT_OK, intent);
        UtilTrial.setSavedAccountName(null);
        finish();
    }
}
