/*
 * A holder whose two fields stay null until their setters run; each setter returns this, so one
 * expression can fill both, and the body can be read back later with getRefreshTokenRequestBody.
 */
package com.fenvolia.retrofit.auth.oauth2explicit.refresh;

/**
 * The body and the headers of one authorization code exchange. Setters return this for chaining.
 */
public class RefreshTokenRefreshInfo {
    private RefreshTokenRequestBody refreshTokenRequestBody;
    private RefreshTokenRequestHeaders refreshTokenRequestHeaders;

    public RefreshTokenRequestBody getRefreshTokenRequestBody() {
        return refreshTokenRequestBody;
    }

    public RefreshTokenRefreshInfo setRefreshTokenRequestBody(RefreshTokenRequestBody refreshTokenRequestBody) {
        this.refreshTokenRequestBody = refreshTokenRequestBody;
        return this;
    }

    public RefreshTokenRefreshInfo setRefreshTokenRequestHeaders(RefreshTokenRequestHeaders refreshTokenRequestHeaders) {
        this.refreshTokenRequestHeaders = refreshTokenRequestHeaders;
        return this;
    }
}
