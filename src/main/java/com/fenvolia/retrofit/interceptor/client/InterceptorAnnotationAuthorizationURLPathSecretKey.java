/*
 * Fills a placeholder in request URLs with the client's secret key, and refuses to send a request
 * that needs a key when none is configured.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.auth.oauth2explicit.ExceptionAuth;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorAnnotationAuthorizationURLPathSecretKey extends InterceptorBase {


    public InterceptorAnnotationAuthorizationURLPathSecretKey(ClientArgs clientArgs) {
        super(clientArgs);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request original = chain.request();
        HttpUrl httpUrl = original.url();
        // Only the encoded path is checked for the placeholder, but the replacement below covers
        // the whole URL text, query included.
        if (httpUrl.encodedPath().indexOf("SECRET_KEY_PATH_VARIABLE")<0) return chain.proceed(original);

        String secretKey = getClientArgs().getSecretKey();
        if (Util.isEmpty(secretKey)) {
            throw new ExceptionAuth("Service should have a secret key");
        }

        // Every occurrence is replaced, and the resulting text is parsed again by HttpUrl.get.
        String urlWithSecretKey = httpUrl.toString().replace("SECRET_KEY_PATH_VARIABLE", secretKey);
        return chain.proceed(original.newBuilder().url(HttpUrl.get(urlWithSecretKey)).build());
    }
}
