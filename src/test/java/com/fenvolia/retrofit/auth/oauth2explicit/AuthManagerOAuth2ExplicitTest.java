/*
 * Tests the explicit OAuth2 flow of AuthManagerOAuth2Explicit against a local TokenServer that is
 * started before each test and stopped after it. A forced authenticate opens the authorization URL
 * as an activity. The test then plays the browser's redirect by announcing a code with the state
 * read from that URL, and the manager trades the code for tokens at the server. Tokens stay stored
 * between manager instances, so later calls refresh or reuse them without a browser. The
 * permission screen's two-minute wait is run on a virtual clock.
 */
package com.fenvolia.retrofit.auth.oauth2explicit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.retrofit.ContentDataType;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.activity.ActivityGivePermission;
import com.fenvolia.retrofit.auth.ServiceAuth;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.stubs.oauth2.TokenServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerOAuth2ExplicitTest {
	private TokenServer server;

	@Before
	public void startServer() throws Exception {
		// Tokens that live 60 s count as expired at once: the client renews them 5 minutes early.
		server = TokenServer.start(0, "client-1", "secret-1", 60);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A service's settings, as its AuthorizationOAuth2Explicit annotation gives them. */
	private AuthorizationOAuth2Explicit settings() {
		// Matches the client id and secret that the server in startServer was started with.
		return settings("client-1", "secret-1");
	}

	private AuthorizationOAuth2Explicit settings(final String clientId, final String clientSecret) {
		final String tokenUrl = server.getTokenUrl();
		// The annotation is implemented by hand because the token URL is only known once the
		// server runs, and annotationType is part of that contract.
		return new AuthorizationOAuth2Explicit() {
			public String ClientId() { return clientId; }
			public String ClientSecret() { return clientSecret; }
			public String[] Scopes() { return new String[]{"read", "write"}; }
			public String AuthUrl() { return "https://auth.example.com/authorize"; }
			public String TokenUrl() { return tokenUrl; }
			public String RedirectUrl() { return "https://app.example.com/redirect"; }
			public ContentDataType DataType() { return ContentDataType.form; }
			public Class<? extends Annotation> annotationType() { return AuthorizationOAuth2Explicit.class; }
		};
	}

	@Test
	public void authorizationCodeGetsTokensAndExpiredAccessTokenIsRefreshed() {
		TestObserver<AuthDetails> authorized = new AuthManagerOAuth2Explicit(settings()).authenticate(true).test();
		// The user authorizes in the browser; the redirect brings back the code and the state.
		Uri opened = shadowOf(TaskerHost.app()).getNextStartedActivity().getData();
		// The opened URL carries the client id and also the state that the redirect must echo
		// back.
		assertEquals("client-1", opened.getQueryParameter("client_id"));
		AuthManagerOAuth2Explicit.announce(AuthDetails.getNew().setCode("code42").setState(opened.getQueryParameter("state")));
		// The exchange finishes asynchronously, so this waits until a value or an error arrives.
		TaskerHost.waitFor(() -> authorized.valueCount() + authorized.errorCount() > 0);

		authorized.assertNoErrors();
		AuthDetails details = authorized.values().get(0);
		assertEquals("refresh-code42", details.getRefreshTokenResult().getRefresh_token());
		// The server numbers its access tokens: access-2 here and access-3 after the refresh
		// below.
		assertEquals("access-2", details.getAccessTokenResult().getAccess_token());
		// ServiceAuth is stopped once the tokens are in.
		assertEquals(ServiceAuth.class.getName(), shadowOf(TaskerHost.app()).getNextStoppedService().getComponent().getClassName());

		// A later call (as the interceptor makes before each request) refreshes the expired token.
		TestObserver<AccessTokenResult> refreshed = new AuthManagerOAuth2Explicit(settings()).getAccessToken().test();
		TaskerHost.waitFor(() -> refreshed.valueCount() + refreshed.errorCount() > 0);
		refreshed.assertNoErrors();
		assertEquals("access-3", refreshed.values().get(0).getAccess_token());
	}

	@Test
	public void cachedRefreshTokenServesAuthenticateAndANewAuthorizationReplacesIt() {
		authorize(settings(), "code42");

		// Not forced: no browser; the cached refresh token gets a new access token.
		AuthDetails cached = await(new AuthManagerOAuth2Explicit(settings()).authenticate().test());
		// Nothing was started, so no browser was opened for the unforced call.
		assertNull(shadowOf(TaskerHost.app()).getNextStartedActivity());
		assertEquals("refresh-code42", cached.getRefreshTokenResult().getRefresh_token());
		assertEquals("access-3", cached.getAccessTokenResult().getAccess_token());

		// Forced: the code the user has just given is exchanged.
		assertEquals("refresh-code43", authorize(settings(), "code43").getRefreshTokenResult().getRefresh_token());
	}

	@Test
	public void anotherServiceGetsItsTokensFromItsOwnServer() throws Exception {
		authorize(settings(), "code42");
		// A second server with other credentials replaces the first, and settings() built
		// afterwards reads the new server's token URL.
		TokenServer first = server;
		server = TokenServer.start(0, "client-2", "secret-2", 60);
		first.stop();

		assertEquals("refresh-code7", authorize(settings("client-2", "secret-2"), "code7").getRefreshTokenResult().getRefresh_token());
	}

	/** A service whose authorization the permission screen runs; the user never answers, so no token server is asked. */
	@AuthorizationOAuth2Explicit(ClientId = "client-1", ClientSecret = "secret-1", Scopes = "read", AuthUrl = "https://auth.example.com/authorize",
			TokenUrl = "http://localhost/oauth2/token", RedirectUrl = "https://app.example.com/redirect")
	public interface UnansweredService {
	}

	@Test
	public void unansweredAuthorizationTimesOutStopsTheServiceAndThePermissionScreenSaysSo() {
		// A TestScheduler stands in for the computation scheduler so the two-minute wait can be
		// advanced at once. The handler is reset in finally so that later tests get the real
		// scheduler.
		TestScheduler clock = new TestScheduler();
		RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
		Intent open = new Intent(TaskerHost.app(), ActivityGivePermission.class).putExtra(ActivityGivePermission.EXTRA_SERVICE_CLASS, UnansweredService.class.getName());
		ActivityGivePermission permission;
		try {
			// Only create runs, and the screen starts authorizing the service class named in the
			// extra.
			permission = Robolectric.buildActivity(ActivityGivePermission.class, open).create().get();
			// The two minutes pass once the screen waits for the browser's answer.
			TaskerHost.waitFor(() -> {
				// Two minutes are added on every poll until the screen finishes and a toast has
				// been shown.
				clock.advanceTimeBy(2, TimeUnit.MINUTES);
				return permission.isFinishing() && ShadowToast.getTextOfLatestToast() != null;
			});
		} finally {
			RxJavaPlugins.setComputationSchedulerHandler(null);
		}
		assertTrue(permission.isFinishing());
		assertEquals("Couldn't give permissions", ShadowToast.getTextOfLatestToast());
		// The timeout also stops ServiceAuth.
		assertEquals(ServiceAuth.class.getName(), shadowOf(TaskerHost.app()).getNextStoppedService().getComponent().getClassName());
	}

	/** The user authorizes in the browser; the redirect brings back the code and the opened URL's state. */
	private static AuthDetails authorize(AuthorizationOAuth2Explicit settings, String code) {
		TestObserver<AuthDetails> authorized = new AuthManagerOAuth2Explicit(settings).authenticate(true).test();
		Uri opened = shadowOf(TaskerHost.app()).getNextStartedActivity().getData();
		AuthManagerOAuth2Explicit.announce(AuthDetails.getNew().setCode(code).setState(opened.getQueryParameter("state")));
		return await(authorized);
	}

	/**
	 * Waits for the first value or error, fails the test on an error, and returns the value.
	 */
	private static <T> T await(TestObserver<T> observer) {
		TaskerHost.waitFor(() -> observer.valueCount() + observer.errorCount() > 0);
		observer.assertNoErrors();
		return observer.values().get(0);
	}
}
