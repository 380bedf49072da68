package com.fenvolia.retrofit.auth.oauth2explicit;

import android.net.Uri;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.auth.ServiceAuth;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenResult;

import io.reactivex.d.g;
import io.reactivex.h.b_2;
import io.reactivex.n;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Runs the OAuth2 authorization code flow for a service described by AuthorizationOAuth2Explicit,
 * reusing a cached refresh token when one exists.
 */
public class AuthManagerOAuth2Explicit {
    private AuthorizationOAuth2Explicit authorization;

    /**
     * Throws when the service class has no AuthorizationOAuth2Explicit annotation.
     */
    public AuthManagerOAuth2Explicit(Class<?> serviceClass) {
        AuthorizationOAuth2Explicit authorization = Util.getAnnotation(serviceClass, AuthorizationOAuth2Explicit.class);
        if (authorization == null)
            throw new ExceptionAuth("Service doesn't have authorization configuration");
        this.authorization = authorization;
    }

    public AuthManagerOAuth2Explicit(AuthorizationOAuth2Explicit authorization) {
        this.authorization = authorization;

    }

    /**
     * Static, so only one browser authorization can be awaited at a time. Concurrent authenticate
     * calls share the same subject.
     */
    private static b_2<AuthDetails> publishSubject;

    private static synchronized b_2<AuthDetails> getPublishSubject() {
        if (publishSubject == null) {
            publishSubject = b_2.h();
        }
        return publishSubject;
    }

    /**
     * Hands the browser result to whoever waits, then drops the subject so the next authorization
     * gets a fresh one. When nothing is pending this does nothing.
     */
    public static void announce(AuthDetails authDetails) {
        b_2<AuthDetails> publishSubject = AuthManagerOAuth2Explicit.publishSubject;
        if (publishSubject != null) {
            publishSubject.onNext(authDetails);
            publishSubject.onComplete();
            disposePublishSubject();
        }
    }

    private static void disposePublishSubject() {
        publishSubject = null;
    }


    public n<AuthDetails> authenticate() {
        return authenticate(false);
    }

    public n<AuthDetails> authenticate(boolean forceAuthorization) {
        // A random UUID without dashes gives 32 hex characters. It is checked against the state
        // returned with the code.
        String state = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = ClientOauth2Explicit.getCachedRefreshToken(authorization);
        n<AuthDetails> publishSubjectThis;
        if (forceAuthorization || Util.isEmpty(refreshToken)) {
            String urlAuth = buildAuthorizationUrl(state);
            // The subject is obtained before the browser opens, and the wait is limited to 2
            // minutes.
            publishSubjectThis = getPublishSubject().f().a(2L, TimeUnit.MINUTES);
            Util.openUrl(App.getInstance(), urlAuth);
            ServiceAuth.start();
        } else
            publishSubjectThis = n.a(AuthDetails.getNew().setState(state));
        return getRefreshAndAccessTokenFlow(state, publishSubjectThis);
    }

    public n<AccessTokenResult> getAccessToken() {
        // A cached unexpired token skips all network calls.
        AccessTokenResult nonExpiredToken = ClientOauth2Explicit.getNonExpiredToken(authorization);
        if (nonExpiredToken != null)
            return n.a(nonExpiredToken);
        return getAccessTokenFlow(n.a(AuthDetails.getNew())).a(new g<AuthDetails, n<AccessTokenResult>>() {
            @Override
            public n<AccessTokenResult> apply(AuthDetails authDetails) throws Exception {
                return n.a(authDetails.getAccessTokenResult());
            }
        }).c(new g<Throwable, n<? extends RefreshTokenResult>>() {
            @Override
            public n<? extends RefreshTokenResult> apply(Throwable throwable) throws Exception {
                return n.a(throwable);
            }
        });
    }

    private n<AuthDetails> getRefreshAndAccessTokenFlow(final String stateOriginal, n<AuthDetails> authDetailsSource) {
        return getAccessTokenFlow(getRefreshTokenFlow(stateOriginal, authDetailsSource));
    }

    private n<AuthDetails> getRefreshTokenFlow(final String stateOriginal, n<AuthDetails> authDetailsSource) {
        return authDetailsSource.a(new g<AuthDetails, n<AuthDetails>>() {
            @Override
            public n<AuthDetails> apply(final AuthDetails authDetails) throws Exception {
                // Stops the ServiceAuth started before the browser opened, whether or not the
                // result turns out valid.
                ServiceAuth.stop();
                String code = authDetails.getCode();
                if (Util.isEmpty(code))
                    return n.a(new ExceptionAuth("No code received"));
                String state = authDetails.getState();
                // An empty or mismatched state rejects the result even when a code was received.
                if (!Util.isEmpty(state) && state.equals(stateOriginal)) {
                    return ClientOauth2Explicit.getRefeshToken(authorization, code).a(new g<RefreshTokenResult, n<AuthDetails>>() {
                        @Override
                        public n<AuthDetails> apply(RefreshTokenResult refreshTokenResult) throws Exception {
                            String error = refreshTokenResult.getNotValidError();
                            if (Util.isNotEmpty(error)) {
                                return n.a(new ExceptionAuth(error));
                            }
                            authDetails.setRefreshTokenResult(refreshTokenResult);
                            return n.a(authDetails);
                        }
                    }).c(new g<Throwable, n<? extends AuthDetails>>() {
                        @Override
                        public n<? extends AuthDetails> apply(Throwable throwable) throws Exception {
                            return n.a(throwable);
                        }
                    });
                } else {
                    return n.a(new ExceptionAuth("State is invalid"));
                }
            }
        });
    }

    private n<AuthDetails> getAccessTokenFlow(n<AuthDetails> authDetailsSource) {
        return authDetailsSource.a(new g<AuthDetails, n<AuthDetails>>() {
            @Override
            public n<AuthDetails> apply(final AuthDetails authDetails) throws Exception {
                return ClientOauth2Explicit.getAccessToken(authorization).a(new g<AccessTokenResult, n<AuthDetails>>() {
                    @Override
                    public n<AuthDetails> apply(AccessTokenResult accessTokenResult) throws Exception {
                        String error = accessTokenResult.getNotValidError();
                        if (Util.isNotEmpty(error)) {
                            return n.a(new ExceptionAuth(error));
                        }
                        authDetails.setAccessTokenResult(accessTokenResult);
                        return n.a(authDetails);
                    }
                });
            }
        });
    }

    private String buildAuthorizationUrl(String state) {
        Uri.Builder builderAuth = Uri.parse(authorization.AuthUrl()).buildUpon();
        // Scopes are joined with spaces, e.g. ["a","b"] gives "a b". show_dialog=true is sent on
        // every request.
        String scopeFull = Util.join(authorization.Scopes(), " ");
        builderAuth.
                appendQueryParameter("client_id", authorization.ClientId()).
                appendQueryParameter("response_type", "code").
                appendQueryParameter("redirect_uri", authorization.RedirectUrl()).
                appendQueryParameter("scope", scopeFull).
                appendQueryParameter("state", state).
                appendQueryParameter("show_dialog", "true");
        return builderAuth.build().toString();
    }
}
