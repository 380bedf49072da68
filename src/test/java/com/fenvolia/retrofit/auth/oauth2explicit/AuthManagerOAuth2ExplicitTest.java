package com.fenvolia.retrofit.auth.oauth2explicit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.retrofit.ContentDataType;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.auth.ServiceAuth;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.stubs.oauth2.TokenServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;

import java.lang.annotation.Annotation;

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
		final String tokenUrl = server.getTokenUrl();
		return new AuthorizationOAuth2Explicit() {
			public String ClientId() { return "client-1"; }
			public String ClientSecret() { return "secret-1"; }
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
		assertEquals("client-1", opened.getQueryParameter("client_id"));
		AuthManagerOAuth2Explicit.announce(AuthDetails.getNew().setCode("code42").setState(opened.getQueryParameter("state")));
		TaskerHost.waitFor(() -> authorized.valueCount() + authorized.errorCount() > 0);

		authorized.assertNoErrors();
		AuthDetails details = authorized.values().get(0);
		assertEquals("refresh-code42", details.getRefreshTokenResult().getRefresh_token());
		assertEquals("access-2", details.getAccessTokenResult().getAccess_token());
		assertEquals(ServiceAuth.class.getName(), shadowOf(TaskerHost.app()).getNextStoppedService().getComponent().getClassName());

		// A later call (as the interceptor makes before each request) refreshes the expired token.
		TestObserver<AccessTokenResult> refreshed = new AuthManagerOAuth2Explicit(settings()).getAccessToken().test();
		TaskerHost.waitFor(() -> refreshed.valueCount() + refreshed.errorCount() > 0);
		refreshed.assertNoErrors();
		assertEquals("access-3", refreshed.values().get(0).getAccess_token());
	}
}
