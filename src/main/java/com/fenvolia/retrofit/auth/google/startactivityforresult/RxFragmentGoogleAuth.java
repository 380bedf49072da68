/*
 * Fragment that runs Google sign-in for a result. getIntent builds the sign-in intent from the
 * args' GoogleApiClient, convertResults checks the returned data, and failures are raised as
 * ExceptionSignInGoogle. It also acts as the GoogleApiClient connection-failure listener,
 * reporting through onError.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.reactive.rx.activityresult.ResultFragment;

public class RxFragmentGoogleAuth extends ResultFragment<ArgsGoogleAuth, GoogleSignInResult> implements GoogleApiClient.OnConnectionFailedListener {

	@Override
	protected Intent getIntent(ArgsGoogleAuth args) {
		return Auth.GoogleSignInApi.getSignInIntent(args.getGoogleApiClient());
	}

	@Override
	protected GoogleSignInResult convertResults(Intent data) throws Exception {
		// Accepted only when the result is non-null and successful, has an account, and that
		// account has an email. Each other case throws with its own message or with the status.
		GoogleSignInResult partialResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		if (partialResult == null) {
			throw new ExceptionSignInGoogle("No data returned from Google Sign-in");
		}
		if (!partialResult.isSuccess()) {
			throw new ExceptionSignInGoogle(partialResult.getStatus());
		}

		GoogleSignInAccount account = partialResult.getSignInAccount();
		if (account == null) {
			throw new ExceptionSignInGoogle("Couldn't get sign in data from Google Sign-in");
		}
		if (account.getEmail() == null) {
			throw new ExceptionSignInGoogle("Couldn't get email address from Google Sign-in");
		}

		return partialResult;
	}

	@Override
	protected void handleResultNotOk(Intent data) {
		// A result intent that still holds a sign-in result reports that status; otherwise the
		// superclass's not-ok handling applies.
		GoogleSignInResult results = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		if (results == null) {
			super.handleResultNotOk(data);
		} else {
			onError(new ExceptionSignInGoogle(results.getStatus()));
		}
	}

	@Override
	protected String getResultNotOkMessage() {
		return "Couldn't sign in";
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		onError(new ExceptionSignInGoogle(connectionResult.getErrorMessage()));
	}
}
