/*
 * Asks the user again for the authorizations that the service class named in the
 * EXTRA_SERVICE_CLASS extra declares, then closes itself. An AuthorizationGoogle annotation leads
 * to an interactive Google sign-in with revoke-access and sign-out set. An
 * AuthorizationOAuth2Explicit annotation leads to an OAuth2 authentication. Either can set one
 * shared error message. With no error the NOTIFICATION_ID_PERMISSION_NEEDED notification is
 * cancelled and a success toast is shown; otherwise the error is toasted. No layout is set, and
 * every path ends in finish().
 */
package com.fenvolia.retrofit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.fenvolia.common.Util;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.R;
import com.fenvolia.reactive.rx.util.BackgroundThreads;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth;
import com.fenvolia.retrofit.auth.google.startactivityforresult.ExceptionSignInGoogle;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.fenvolia.retrofit.auth.oauth2explicit.AuthDetails;
import com.fenvolia.retrofit.auth.oauth2explicit.AuthManagerOAuth2Explicit;

public class ActivityGivePermission extends AppCompatActivity {

    /**
     * Intent extra holding the fully qualified name of the service interface, which
     * getServiceClass resolves with Class.forName.
     */
    public static final String EXTRA_SERVICE_CLASS = "EXTRA_SERVICE_CLASS";
    /**
     * Identifier passed to NotificationInfo.cancelNotification once the permissions come back
     * without error.
     */
    public static final String NOTIFICATION_ID_PERMISSION_NEEDED = "NOTIFICATION_ID_PERMISSION_NEEDED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in and authentication below wait with blockingGet, so the whole sequence is
        // handed to BackgroundThreads.runInBackground instead of running directly in onCreate.
        BackgroundThreads.runInBackground(new Runnable() {
            @Override
            public void run() {
                Class service = getServiceClass();
                if (service != null) {
                    // Stays null when every present annotation succeeds, so a class with neither
                    // annotation also ends in the success branch.
                    String error = null;
                    final AuthorizationGoogle authGoogle = Util.getAnnotation(service, AuthorizationGoogle.class);
                    if (authGoogle != null) {
                        RxGoogleAuth rx = new RxGoogleAuth(ActivityGivePermission.this);
                        try {
                            // Blocks until sign-in produces a result. A failure thrown as
                            // ExceptionSignInGoogle is caught below, while an unsuccessful result
                            // carries its message in the status.
                            GoogleSignInResult results = rx.signIn(new ArgsGoogleAuth(service)
                                    .setScopes(authGoogle.Scopes())
                                    .setRevokeAccess(true)
                                    .setSignOut(true)
                            ).blockingGet();
                            if (!results.isSuccess()) {
                                Status status = results.getStatus();
                                error = status.getStatusMessage();
                            }
                        } catch (ExceptionSignInGoogle e) {
                            error = e.getErrorMessage();
                        }
                    }

                    AuthorizationOAuth2Explicit authOauth2 = Util.getAnnotation(service, AuthorizationOAuth2Explicit.class);
                    if (authOauth2 != null) {
                        AuthManagerOAuth2Explicit auth = new AuthManagerOAuth2Explicit(authOauth2);
                        // onErrorReturnItem turns any failed authentication into a new
                        // AuthDetails, so failure is detected only by the refresh-token check
                        // below and never as an exception.
                        AuthDetails authDetails = auth.authenticate(true).onErrorReturnItem(AuthDetails.getNew()).blockingGet();
                        // OAuth2 counts as granted only when a non-empty refresh token came back;
                        // a failed authorization (e.g. timed out) brings back none.
                        if (authDetails.getRefreshTokenResult() == null || Util.isNullOrEmpty(authDetails.getRefreshTokenResult().getRefresh_token())) {
                            // When both annotations are present, this replaces any Google error
                            // message set above.
                            error = getString(R.string.couldnt_give_permissions);
                        }
                    }

                    if (Util.isNullOrEmpty(error)) {
                        NotificationInfo.cancelNotification(getApplicationContext(), NOTIFICATION_ID_PERMISSION_NEEDED);
                        Util.showToast(getApplicationContext(), getString(R.string.permissions_granted));

                    } else {
                        Util.showToast(getApplicationContext(), error);
                    }
                    finish();

                } else {
                    finish();
                }
            }
        });

    }

    public Class getServiceClass() {
        String classString = getIntent().getStringExtra(EXTRA_SERVICE_CLASS);
        Class service;
        try {
            // An unknown class name is printed and yields null, which makes onCreate finish
            // without any prompt or toast.
            service = Class.forName(classString);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            service = null;
        }
        return service;
    }

}
