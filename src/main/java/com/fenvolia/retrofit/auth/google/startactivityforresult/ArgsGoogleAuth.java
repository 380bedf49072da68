/*
 * Carries the settings for one Google sign-in launched for a result: the service class, scopes,
 * sign-out and revoke flags, an optional GoogleApiClient, a server client ID and whether a server
 * auth code is requested. Setters return this for chaining. getFromAPI fills them from the
 * service's AuthorizationGoogle annotation and returns null when that annotation is absent.
 * RxFragmentGoogleAuth builds its sign-in intent from the GoogleApiClient held here.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.activityresult.ActivityArgs;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;

import java.util.ArrayList;
import java.util.Arrays;

public class ArgsGoogleAuth extends ActivityArgs {

	/**
	 * getFromAPI reads this value from the annotation and turns it into the stored boolean with
	 * isRequest.
	 */
	public enum RequestServerAuthCode {
		yes(true), no(false);

		private boolean request;
		RequestServerAuthCode(boolean request) {
			this.request = request;
		}

		public boolean isRequest() {
			return request;
		}
	}
	/**
	 * The same request code is passed to ActivityArgs for every instance.
	 */
	public static final int REQUEST_CODE = 62;
	private Class serviceClass;
	private ArrayList<String> scopes;
	private boolean revokeAccess;
	private boolean signOut;
	private GoogleApiClient googleApiClient;
	private String serverClientId;
	private boolean requestServerAuthCode;

	public static ArgsGoogleAuth getFromAPI(Class serviceClass) {
		AuthorizationGoogle authGoogle = Util.getAnnotation(serviceClass, AuthorizationGoogle.class);
		return authGoogle == null ? null : new ArgsGoogleAuth(serviceClass)
				.setScopes(authGoogle.Scopes())
				.setServerClientId(authGoogle.CliendID())
				.setRequestServerAuthCode(authGoogle.RequestServerAuthCode().isRequest())
				.setRevokeAccess(true)
				.setSignOut(true);
	}

	public ArgsGoogleAuth(Class serviceClass) {
		super(REQUEST_CODE);
		this.serviceClass = serviceClass;
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public ArgsGoogleAuth setGoogleApiClient(GoogleApiClient googleApiClient) {
		this.googleApiClient = googleApiClient;
		return this;
	}

	public boolean isSignOut() {
		return signOut;
	}

	public ArgsGoogleAuth setSignOut(boolean signOut) {
		this.signOut = signOut;
		return this;
	}

	/**
	 * Never returns null: an unset or null-set list is replaced by an empty one, which then stays
	 * stored.
	 */
	public ArrayList<String> getScopes() {
		if (scopes == null) {
			scopes = new ArrayList<>();
		}
		return scopes;
	}

	/**
	 * Stores the given list itself, so the caller's later changes show through.
	 */
	public ArgsGoogleAuth setScopes(ArrayList<String> scopes) {
		this.scopes = scopes;
		return this;
	}

	/**
	 * Copies into a new ArrayList because Arrays.asList is fixed-size, so entries can still be
	 * added through getScopes.
	 */
	public ArgsGoogleAuth setScopes(String... scopes) {
		this.scopes = new ArrayList<>(Arrays.asList(scopes));
		return this;
	}

	public boolean isRevokeAccess() {
		return revokeAccess;
	}

	public ArgsGoogleAuth setRevokeAccess(boolean revokeAccess) {
		this.revokeAccess = revokeAccess;
		return this;
	}

	public Class getServiceClass() {
		return serviceClass;
	}

    public String getServerClientId() {
        return serverClientId;
    }

    public ArgsGoogleAuth setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
        return this;
    }

	public boolean isRequestServerAuthCode() {
		return requestServerAuthCode;
	}

	public ArgsGoogleAuth setRequestServerAuthCode(boolean requestServerAuthCode) {
		this.requestServerAuthCode = requestServerAuthCode;
		return this;
	}
}
