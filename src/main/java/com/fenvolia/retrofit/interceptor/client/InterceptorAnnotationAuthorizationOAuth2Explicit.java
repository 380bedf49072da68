/*
 * Hands AuthorizationOAuth2Explicit.class to InterceptorAnnotation; processAnnotation receives the
 * annotation, the original request and a builder for the changed request. For each request it
 * builds a new AuthManagerOAuth2Explicit from the annotation, waits for its access token and adds
 * that token as a Bearer Authorization header.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.auth.oauth2explicit.AuthManagerOAuth2Explicit;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;

import java.io.IOException;

import okhttp3.Request;

/**
 * Adds the OAuth2 access token of the service's AuthorizationOAuth2Explicit settings, refreshed
 * from the stored refresh token when it has expired.
 */
public class InterceptorAnnotationAuthorizationOAuth2Explicit extends InterceptorAnnotation<AuthorizationOAuth2Explicit> {

    public InterceptorAnnotationAuthorizationOAuth2Explicit(ClientArgs clientArgs) {
        super(clientArgs, AuthorizationOAuth2Explicit.class);
    }

    @Override
    protected void processAnnotation(AuthorizationOAuth2Explicit annotation, Request original, Request.Builder requestBuilder) throws IOException {
        // Blocks this network thread until the token is known; a missing refresh token fails
        // with ExceptionAuth.
        AccessTokenResult accessTokenResult = new AuthManagerOAuth2Explicit(annotation).getAccessToken().blockingGet();
        // addHeader appends rather than replaces, so an Authorization header already on the
        // builder would stay beside this one.
        requestBuilder.addHeader("Authorization", "Bearer " + accessTokenResult.getAccess_token());
    }
}
