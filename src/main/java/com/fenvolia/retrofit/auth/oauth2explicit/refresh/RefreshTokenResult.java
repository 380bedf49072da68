/*
 * Token response that also carries a refresh token and counts as invalid when either token is
 * empty.
 */
package com.fenvolia.retrofit.auth.oauth2explicit.refresh;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;

public class RefreshTokenResult extends AccessTokenResult {
    private String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }

    @Override
    public String getNotValidError() {
        // The access token is checked first, so when both tokens are empty the result is "Access
        // token".
        String superError = super.getNotValidError();
        if (Util.isNotEmpty(superError))
            return superError;
        else
            return Util.isEmpty(getRefresh_token())?"Refresh token":null;
    }
}
