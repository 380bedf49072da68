/*
 * grant_type is fixed by its field initializer; the constructor sets the four other values and no
 * method changes them afterwards, so each instance describes exactly one code exchange.
 */
package com.fenvolia.retrofit.auth.oauth2explicit.refresh;

/**
 * Token request body that exchanges an authorization code for a refresh and an access token.
 * Gson writes the field names as they are.
 */
public class RefreshTokenRequestBody {
    private String grant_type = "authorization_code";
    private String code;
    private String redirect_uri;
    private String client_id;
    private String client_secret;

    public RefreshTokenRequestBody(String code, String redirect_uri, String client_id, String client_secret) {
        this.code = code;
        this.redirect_uri = redirect_uri;
        this.client_id = client_id;
        this.client_secret = client_secret;
    }
}
