/*
 * Only refresh_token varies; grant_type is fixed by its field initializer, and no method changes
 * either field after construction.
 */
package com.fenvolia.retrofit.auth.oauth2explicit.access;

/**
 * Token request body that exchanges a refresh token for a new access token. Gson writes the field
 * names as they are.
 */
public class AccessTokenRequestBody {
    private String grant_type = "refresh_token";
    private String refresh_token;

    public AccessTokenRequestBody(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
