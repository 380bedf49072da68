/*
 * A mutable holder that is filled step by step as the authorization code flow goes on. Every field
 * starts null and stays null until its setter runs, and nothing checks the values. Chained setters
 * let one expression fill several fields.
 */
package com.fenvolia.retrofit.auth.oauth2explicit;

import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenResult;

/**
 * What one authorization gathers: the code and state the redirect brought back, then the refresh
 * and access tokens they were exchanged for. Setters return this for chaining.
 */
public class AuthDetails {
    private String code;
    private String state;
    /**
     * Set after the code exchange; until then getRefreshTokenResult gives null.
     */
    private RefreshTokenResult refreshTokenResult;
    private AccessTokenResult accessTokenResult;

    /**
     * A static factory for a blank instance, handy at the start of a setter chain.
     */
    public static AuthDetails getNew() {
        return new AuthDetails();
    }

    public String getCode() {
        return code;
    }

    public AuthDetails setCode(String code) {
        this.code = code;
        return this;
    }

    public String getState() {
        return state;
    }

    public AuthDetails setState(String state) {
        this.state = state;
        return this;
    }

    public RefreshTokenResult getRefreshTokenResult() {
        return refreshTokenResult;
    }

    public AuthDetails setRefreshTokenResult(RefreshTokenResult refreshTokenResult) {
        this.refreshTokenResult = refreshTokenResult;
        return this;
    }

    public AccessTokenResult getAccessTokenResult() {
        return accessTokenResult;
    }

    public AuthDetails setAccessTokenResult(AccessTokenResult accessTokenResult) {
        this.accessTokenResult = accessTokenResult;
        return this;
    }
}
