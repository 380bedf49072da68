/*
 * Holds a client id and a secret and turns them into an Authorization header value on each call.
 */
package com.fenvolia.retrofit.auth.oauth2explicit.refresh;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Client credentials sent to the token endpoint as HTTP Basic authorization.
 */
public class RefreshTokenRequestHeaders {
    private String clientId;
    private String clientSecret;

    public RefreshTokenRequestHeaders(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * "Basic " and the Base64 of "clientId:clientSecret".
     */
    public String getAuthorization() {
        // For id a and secret b: a:b in UTF-8 is YTpi in Base64, which gives Basic YTpi; NO_WRAP
        // keeps the value on one line, as a header needs.
        return "Basic " + Base64.encodeToString((clientId + ":" + clientSecret).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
