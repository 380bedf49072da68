/*
 * Reads the secret key from the ClientArgs this interceptor was built with and appends it to the
 * request URL under the annotation's QueryParameter name; without a key the request does not go
 * on.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.AuthorizationSecretKey;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.auth.oauth2explicit.ExceptionAuth;

import java.io.IOException;

import okhttp3.Request;

/**
 * Adds the client's secret key as the query parameter that the service's AuthorizationSecretKey
 * names.
 */
public class InterceptorAnnotationAuthorizationSecretKey extends InterceptorAnnotation<AuthorizationSecretKey> {

    public InterceptorAnnotationAuthorizationSecretKey(ClientArgs clientArgs) {
        super(clientArgs, AuthorizationSecretKey.class);
    }

    @Override
    protected void processAnnotation(AuthorizationSecretKey annotation, Request original, Request.Builder requestBuilder) throws IOException {
        String secretKey = getClientArgs().getSecretKey();
        if (Util.isEmpty(secretKey)) {
            // ExceptionAuth is unchecked, so it leaves unwrapped despite the IOException
            // signature.
            throw new ExceptionAuth("Service should have a secret key");
        }
        // For example, /items?q=1 with the default name becomes /items?q=1&key= followed by the
        // key.
        requestBuilder.url(original.url().newBuilder().addQueryParameter(annotation.QueryParameter(), secretKey).build());
    }
}
