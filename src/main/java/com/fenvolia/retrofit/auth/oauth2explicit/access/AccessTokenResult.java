/*
 * Holds an OAuth2 token response and turns its relative lifetime into an absolute expiry time;
 * isExpired is meaningful only after setExpires_on has run, and the token caches run it on every
 * store.
 */
package com.fenvolia.retrofit.auth.oauth2explicit.access;

import com.fenvolia.common.Util;

import java.util.Date;

public class AccessTokenResult {
    private String access_token;
    private String token_type;
    private String scope;
    private long expires_in;
    private long expires_on;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getScope() {
        return scope;
    }

    public long getExpires_in() {
        return expires_in;
    }

    /**
     * Returns the name of the missing value, or null when an access token is present.
     */
    public String getNotValidError() {
        return Util.isEmpty(getAccess_token())?"Access token":null;
    }

    public boolean isExpired() {
        return new Date().getTime()>expires_on;
    }

    /**
     * Example: expires_in 3600 gives now plus 3,300,000 ms (55 minutes); expires_in 200 gives a
     * time 100 seconds in the past, so the token is already expired.
     */
    public void setExpires_on() {
        long expires_in = getExpires_in();
        // expires_in is in seconds; the token is treated as expired 300 seconds early
        if (expires_in!=0)
            this.expires_on = new Date().getTime()+((expires_in-300)*1000);
    }
}
