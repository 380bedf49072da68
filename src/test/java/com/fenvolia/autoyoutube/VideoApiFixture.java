/*
 * Runs a local VideoApiServer on a free port around each test and points the retrofit.baseUrl
 * system property at it; afterwards it stops the server and clears that property and the stub
 * account property. A test calls signIn before any request that needs an account. signIn sets the
 * account property first, then creates the sign-in activity, then records the read-only scope as
 * authorized for that account.
 */
package com.fenvolia.autoyoutube;

import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.fenvolia.stubs.videoapi.VideoApiServer;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** Starts the video-API stand-in, points the app at it, and signs a user in as the sign-in screen would. */
public class VideoApiFixture extends ExternalResource {
	public static final String ACCOUNT = "tester@example.com";
	public static final String SCOPE = "https://www.googleapis.com/auth/youtube.readonly";
	private VideoApiServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the server choose a free port, so the base URL is read back from the running
		// server rather than built here.
		server = VideoApiServer.start(0);
		System.setProperty("retrofit.baseUrl", server.getBaseUrl());
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("retrofit.baseUrl");
		System.clearProperty("stub.google.account");
	}

	public void signIn() {
		// The account must be set before the sign-in activity is created, because that screen
		// picks the account named by this property.
		System.setProperty("stub.google.account", ACCOUNT);
		Robolectric.buildActivity(SignInHubActivity.class).create();
		RxGoogleAuth.setScopeAuthorized(ACCOUNT, SCOPE);
	}
}
