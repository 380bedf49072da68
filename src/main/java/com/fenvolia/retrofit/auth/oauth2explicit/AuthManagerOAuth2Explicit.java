/*
 * Runs an OAuth2 authorization-code flow for a service described by AuthorizationOAuth2Explicit.
 * Without a cached refresh token, or when forced, it opens the authorization URL in a browser and
 * starts ServiceAuth. It then waits on a shared static PublishSubject until announce delivers the
 * redirect's code and state. The state is checked against the one generated, the code is exchanged
 * for a refresh token, and an access token is then fetched. With a cached refresh token the
 * browser step is skipped.
 */
package com.fenvolia.retrofit.auth.oauth2explicit;

import android.net.Uri;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.auth.ServiceAuth;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenResult;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AuthManagerOAuth2Explicit {
    private AuthorizationOAuth2Explicit authorization;

    /**
     * Throws ExceptionAuth at construction when the class lacks the annotation.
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
     * One subject is shared by all instances, so one pending browser authorization is awaited at a
     * time; announce completes it and drops it.
     */
    private static PublishSubject<AuthDetails> publishSubject;

    /**
     * Synchronized so that concurrent callers receive the same lazily created subject.
     */
    private static synchronized PublishSubject<AuthDetails> getPublishSubject() {
        if (publishSubject == null) {
            publishSubject = PublishSubject.create();
        }
        return publishSubject;
    }

    /**
     * With no subject pending, the details are dropped. Because PublishSubject does not replay,
     * the Single from authenticate must be subscribed before this call.
     */
    public static void announce(AuthDetails authDetails) {
        PublishSubject<AuthDetails> publishSubject = AuthManagerOAuth2Explicit.publishSubject;
        if (publishSubject != null) {
            publishSubject.onNext(authDetails);
            // singleOrError emits only once the source completes, so completing right after onNext
            // releases the waiting Single.
            publishSubject.onComplete();
            // Clearing the field makes the next authenticate create a fresh subject.
            disposePublishSubject();
        }
    }

    private static void disposePublishSubject() {
        publishSubject = null;
    }


    public Single<AuthDetails> authenticate() {
        return authenticate(false);
    }

    public Single<AuthDetails> authenticate(boolean forceAuthorization) {
        // A random UUID with its dashes removed, which leaves 32 hex characters; it is sent in the
        // URL and compared with the state that comes back.
        String state = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = ClientOauth2Explicit.getCachedRefreshToken(authorization);
        Single<AuthDetails> authDetailsSource;
        if (forceAuthorization || Util.isEmpty(refreshToken)) {
            String urlAuth = buildAuthorizationUrl(state);
            // The subject is obtained before the browser opens, and the wait is limited to 2
            // minutes; a timeout stops ServiceAuth too.
            authDetailsSource = getPublishSubject().singleOrError().timeout(2L, TimeUnit.MINUTES).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ServiceAuth.stop();
                }
            });
            // The browser and ServiceAuth start as soon as authenticate is called, not when the
            // returned Single is subscribed.
            Util.openUrl(App.getInstance(), urlAuth);
            ServiceAuth.start();
        } else
            // No code to exchange: the cached refresh result goes straight to the access token step.
            return getAccessTokenFlow(ClientOauth2Explicit.getRefeshToken(authorization, null).map(new Function<RefreshTokenResult, AuthDetails>() {
                @Override
                public AuthDetails apply(RefreshTokenResult refreshTokenResult) throws Exception {
                    return AuthDetails.getNew().setState(state).setRefreshTokenResult(refreshTokenResult);
                }
            }));
        return getRefreshAndAccessTokenFlow(state, authDetailsSource);
    }

    /**
     * Returns the cached token while it is unexpired. Otherwise it runs getAccessTokenFlow on an
     * empty AuthDetails and unwraps its access token result.
     */
    public Single<AccessTokenResult> getAccessToken() {
        AccessTokenResult nonExpiredToken = ClientOauth2Explicit.getNonExpiredToken(authorization);
        if (nonExpiredToken != null)
            return Single.just(nonExpiredToken);
        return getAccessTokenFlow(Single.just(AuthDetails.getNew())).flatMap(new Function<AuthDetails, Single<AccessTokenResult>>() {
            @Override
            public Single<AccessTokenResult> apply(AuthDetails authDetails) throws Exception {
                return Single.just(authDetails.getAccessTokenResult());
            }
        }).onErrorResumeNext(new Function<Throwable, Single<? extends RefreshTokenResult>>() {
            @Override
            public Single<? extends RefreshTokenResult> apply(Throwable throwable) throws Exception {
                return Single.error(throwable);
            }
        });
    }

    private Single<AuthDetails> getRefreshAndAccessTokenFlow(final String stateOriginal, Single<AuthDetails> authDetailsSource) {
        return getAccessTokenFlow(getRefreshTokenFlow(stateOriginal, authDetailsSource));
    }

    /**
     * Stops ServiceAuth before any check, so it is also stopped when the code or state is
     * rejected. A refresh result with a non-empty getNotValidError becomes ExceptionAuth.
     */
    private Single<AuthDetails> getRefreshTokenFlow(final String stateOriginal, Single<AuthDetails> authDetailsSource) {
        return authDetailsSource.flatMap(new Function<AuthDetails, Single<AuthDetails>>() {
            @Override
            public Single<AuthDetails> apply(final AuthDetails authDetails) throws Exception {
                ServiceAuth.stop();
                String code = authDetails.getCode();
                if (Util.isEmpty(code))
                    return Single.error(new ExceptionAuth("No code received"));
                String state = authDetails.getState();
                // A state that is empty or differs from stateOriginal ends in "State is invalid"
                // before any token request is sent.
                if (!Util.isEmpty(state) && state.equals(stateOriginal)) {
                    return ClientOauth2Explicit.getRefeshToken(authorization, code).flatMap(new Function<RefreshTokenResult, Single<AuthDetails>>() {
                        @Override
                        public Single<AuthDetails> apply(RefreshTokenResult refreshTokenResult) throws Exception {
                            String error = refreshTokenResult.getNotValidError();
                            if (Util.isNotEmpty(error)) {
                                return Single.error(new ExceptionAuth(error));
                            }
                            authDetails.setRefreshTokenResult(refreshTokenResult);
                            return Single.just(authDetails);
                        }
                    }).onErrorResumeNext(new Function<Throwable, Single<? extends AuthDetails>>() {
                        @Override
                        public Single<? extends AuthDetails> apply(Throwable throwable) throws Exception {
                            return Single.error(throwable);
                        }
                    });
                } else {
                    return Single.error(new ExceptionAuth("State is invalid"));
                }
            }
        });
    }

    /**
     * The incoming details only decide when the request runs: getAccessToken receives just the
     * authorization, and its result is stored on that same AuthDetails.
     */
    private Single<AuthDetails> getAccessTokenFlow(Single<AuthDetails> authDetailsSource) {
        return authDetailsSource.flatMap(new Function<AuthDetails, Single<AuthDetails>>() {
            @Override
            public Single<AuthDetails> apply(final AuthDetails authDetails) throws Exception {
                return ClientOauth2Explicit.getAccessToken(authorization).flatMap(new Function<AccessTokenResult, Single<AuthDetails>>() {
                    @Override
                    public Single<AuthDetails> apply(AccessTokenResult accessTokenResult) throws Exception {
                        String error = accessTokenResult.getNotValidError();
                        if (Util.isNotEmpty(error)) {
                            return Single.error(new ExceptionAuth(error));
                        }
                        authDetails.setAccessTokenResult(accessTokenResult);
                        return Single.just(authDetails);
                    }
                });
            }
        });
    }

    /**
     * Builds the authorize URL from the annotation, with the scopes joined by spaces; for example,
     * scopes {a, b} become scope=a%20b once Uri.Builder encodes them.
     */
    private String buildAuthorizationUrl(String state) {
        Uri.Builder builderAuth = Uri.parse(authorization.AuthUrl()).buildUpon();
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
