/*
 * Obtains and caches OAuth2 tokens for the explicit authorization-code flow. getRefeshToken
 * exchanges an authorization code at the token URL and stores the response in both a refresh cache
 * and an access cache. getAccessToken serves the access cache while it is unexpired; otherwise it
 * posts the stored refresh token to get a new access token. Both requests go through one shared
 * API instance built by getApi, whose client args add an Authorization header built from the
 * client id and secret, and getBody encodes request bodies as JSON or as a form. Cached entries
 * live in preferences keyed by the full authorization settings, and each store first stamps an
 * absolute expiry.
 */
package com.fenvolia.retrofit.auth.oauth2explicit;

import android.net.Uri;

import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.retrofit.Client;
import com.fenvolia.retrofit.ContentDataType;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenRequestBody;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenRefreshInfo;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenRequestBody;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenRequestHeaders;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenResult;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientOauth2Explicit extends Client {

    /**
     * Client settings for the token endpoint: the base URL is the token URL plus a trailing slash,
     * and every request carries an Authorization header that the constructor builds once from the
     * client id and secret.
     */
    private static class ClientArgsOauth2Explicit extends ClientArgs<APIOauth2Explicit> {
        private AuthorizationOAuth2Explicit oAuth2Explicit;
        private RefreshTokenRequestHeaders refreshTokenRequestHeaders;
        public ClientArgsOauth2Explicit(AuthorizationOAuth2Explicit oAuth2Explicit) {
            this.oAuth2Explicit = oAuth2Explicit;
            refreshTokenRequestHeaders = new RefreshTokenRequestHeaders(oAuth2Explicit.ClientId(), oAuth2Explicit.ClientSecret());
        }

        @Override
        public String getBaseUrl() {
            return oAuth2Explicit.TokenUrl() + "/";
        }

        @Override
        public Class<APIOauth2Explicit> getServiceClass() {
            return APIOauth2Explicit.class;
        }

        @Override
        public void addCustomHeaders(HashMap<String, String> headers) {
            super.addCustomHeaders(headers);
            // put runs after the parent has added its headers, so it replaces any Authorization
            // value the parent placed in the map.
            headers.put("Authorization", refreshTokenRequestHeaders.getAuthorization());
        }
    }

    /**
     * client and clientOAuth2Explicit form a one-entry cache; they are read and written only
     * inside getApi, under its class lock.
     */
    private static APIOauth2Explicit client;
    private static AuthorizationOAuth2Explicit clientOAuth2Explicit;

    /**
     * Built under the class lock and reused while the calls pass equal authorization settings.
     */
    private static synchronized APIOauth2Explicit getApi(AuthorizationOAuth2Explicit oAuth2Explicit) {
        // Reuse is decided by equality, not identity; because only one entry is held, alternating
        // between two different settings rebuilds the API on every switch.
        if (client == null || !oAuth2Explicit.equals(clientOAuth2Explicit)) {
            client = getClient(new ClientArgsOauth2Explicit(oAuth2Explicit));
            clientOAuth2Explicit = oAuth2Explicit;
        }
        return client;
    }

    /**
     * Bundles the code-exchange body (code, redirect URL, client id and secret) with headers built
     * from the same id and secret; getRefeshToken sends only the body, and the Authorization
     * header for that request comes from ClientArgsOauth2Explicit.
     */
    private static RefreshTokenRefreshInfo buildRefreshTokenInfo(AuthorizationOAuth2Explicit oAuth2Explicit, String authorizationCode) {
        String clientId = oAuth2Explicit.ClientId();
        String clientSecret = oAuth2Explicit.ClientSecret();
        return new RefreshTokenRefreshInfo().setRefreshTokenRequestBody(new RefreshTokenRequestBody(authorizationCode, oAuth2Explicit.RedirectUrl(), clientId, clientSecret))
                .setRefreshTokenRequestHeaders(new RefreshTokenRequestHeaders(clientId, clientSecret));
    }

    private static AccessTokenRequestBody buildAccessTokenRequestBody(String refreshToken) {
        return new AccessTokenRequestBody(refreshToken);
    }

    /**
     * A given authorization code is exchanged. Without one, a cached refresh result is returned
     * and no request is made.
     */
    public static Single<RefreshTokenResult> getRefeshToken(AuthorizationOAuth2Explicit oAuth2Explicit, String authorizationCode) {
        TokenCacheRefresh tokenCacheRefresh = new TokenCacheRefresh(oAuth2Explicit);
        String cachedRefreshToken = getCachedRefreshToken(oAuth2Explicit);
        // The cached result is read now, when this method is called, not when the returned Single
        // is subscribed.
        RefreshTokenResult tokenCache = tokenCacheRefresh.get();
        // A non-empty code always triggers an exchange; with no code, a stored non-empty refresh
        // token makes the stored result the answer, and that result is never null because
        // getCachedRefreshToken found it; with neither, the request is sent with the empty code.
        if (Util.isEmpty(cachedRefreshToken) || Util.isNotEmpty(authorizationCode)) {
            RefreshTokenRefreshInfo refreshTokenInfo = buildRefreshTokenInfo(oAuth2Explicit, authorizationCode);
            APIOauth2Explicit apiOauth2Explicit = getApi(oAuth2Explicit);
            return apiOauth2Explicit.getRefeshToken(getUrl(oAuth2Explicit), getBody(oAuth2Explicit.DataType(), refreshTokenInfo.getRefreshTokenRequestBody()))
                    .doOnSuccess(new Consumer<RefreshTokenResult>() {
                        @Override
                        public void accept(RefreshTokenResult refreshTokenResult) throws Exception {
                            tokenCacheRefresh.set(refreshTokenResult);
                            new TokenCacheAccess(oAuth2Explicit).set(refreshTokenResult);
                        }
                    });
        }
        return Single.just(tokenCache);
    }

    /**
     * Returns null both when nothing is stored and when the stored result has an empty refresh
     * token.
     */
    public static String getCachedRefreshToken(AuthorizationOAuth2Explicit oAuth2Explicit) {
        RefreshTokenResult refreshTokenResult = new TokenCacheRefresh(oAuth2Explicit).get();
        return refreshTokenResult != null && Util.isNotEmpty(refreshTokenResult.getRefresh_token()) ? refreshTokenResult.getRefresh_token() : null;
    }

    public static AccessTokenResult getNonExpiredToken(AuthorizationOAuth2Explicit oAuth2Explicit) {
        AccessTokenResult accessTokenResult = new TokenCacheAccess(oAuth2Explicit).get();
        // A result whose expires_in was 0 never gets a computed expiry, so unless expires_on was
        // set some other way it stays 0 and counts as expired here.
        if (accessTokenResult==null || accessTokenResult.isExpired())
            return null;
        return  accessTokenResult;
    }

    public static Single<AccessTokenResult> getAccessToken(AuthorizationOAuth2Explicit oAuth2Explicit) {
        TokenCacheAccess tokenCacheAccess = new TokenCacheAccess(oAuth2Explicit);
        // Lookup order: an unexpired cached access token, then a refresh using the stored refresh
        // token, then an error Single.
        AccessTokenResult tokenCache = getNonExpiredToken(oAuth2Explicit);
        if (tokenCache!=null) return Single.just(tokenCache);
        RefreshTokenResult refreshTokenResult = new TokenCacheRefresh(oAuth2Explicit).get();
        // Only a stored result with a refresh token is refreshed with it.
        if (Util.isNotEmpty(refreshTokenResult) && !Util.isEmpty(refreshTokenResult.getRefresh_token())) {
            APIOauth2Explicit apiOauth2Explicit = getApi(oAuth2Explicit);
            return apiOauth2Explicit.getAccessToken(getUrl(oAuth2Explicit), getBody(oAuth2Explicit.DataType(), buildAccessTokenRequestBody(refreshTokenResult.getRefresh_token())))
                    .doOnSuccess(new Consumer<AccessTokenResult>() {
                        @Override
                        public void accept(AccessTokenResult accessTokenResult) throws Exception {
                            // Only the access cache is updated; the refresh cache keeps its
                            // earlier entry and its refresh token.
                            tokenCacheAccess.set(accessTokenResult);
                        }
                    });
        } else {
            // The failure reaches the subscriber through the Single instead of being thrown from
            // this method.
            return Single.error(new ExceptionAuth("Can't get access token without refresh token"));
        }
    }

    /**
     * Only the path of the token URL is passed on; the scheme, host and query are dropped.
     */
    private static String getUrl(AuthorizationOAuth2Explicit oAuth2Explicit) {
        return Uri.parse(oAuth2Explicit.TokenUrl()).getPath();
    }

    /**
     * Preference-backed store holding one token result per authorization setup; each subclass
     * fixes the class that is stored.
     */
    private abstract static class TokenCache<T extends AccessTokenResult> extends Prefs.ObjectCache<T> {

        private AuthorizationOAuth2Explicit oAuth2Explicit;

        public TokenCache(AuthorizationOAuth2Explicit oAuth2Explicit) {
            this.oAuth2Explicit = oAuth2Explicit;
        }

        @Override
        protected String getPrefKeySuffix() {
            // Joins the id, secret, comma-joined scopes, both URLs and the data type, so changing
            // any of them starts from an empty cache; the refresh and access subclasses build the
            // same suffix.
            return oAuth2Explicit.ClientId() + oAuth2Explicit.ClientSecret() + Util.join(oAuth2Explicit.Scopes(), ",") + oAuth2Explicit.AuthUrl() + oAuth2Explicit.TokenUrl() + oAuth2Explicit.DataType().getDataType();
        }

        @Override
        public void set(T settable) {
            // Every store first converts expires_in into an absolute expires_on, so a stored
            // object carries the time it was stored plus its lifetime.
            settable.setExpires_on();
            super.set(settable);
        }
    }

    private static class TokenCacheRefresh extends TokenCache<RefreshTokenResult> {

        public TokenCacheRefresh(AuthorizationOAuth2Explicit oAuth2Explicit) {
            super(oAuth2Explicit);
        }

        @Override
        protected Class<RefreshTokenResult> getObjectClass() {
            return RefreshTokenResult.class;
        }
    }

    private static class TokenCacheAccess extends TokenCache<AccessTokenResult> {

        public TokenCacheAccess(AuthorizationOAuth2Explicit oAuth2Explicit) {
            super(oAuth2Explicit);
        }

        @Override
        protected Class<AccessTokenResult> getObjectClass() {
            return AccessTokenResult.class;
        }
    }

    // Serializes the object to JSON and sends it either as JSON or as a url-encoded form, depending on the data type
    private static RequestBody getBody(ContentDataType dataType, Object bodyObject) {
        JSONObject result = null;
        // The body object is serialized to JSON and parsed back so that its serialized field names
        // become the keys; if parsing fails, null is returned instead of a body.
        String toJson = JsonHelper.getInstance().toJson(bodyObject);
        try {
            result = new JSONObject(toJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String toReturn;
        switch (dataType) {
            case json:
                toReturn = result.toString();
                break;
            case form:
                // Each entry becomes key=value, with the value URL-encoded as UTF-8 and the key
                // left as is, joined by &, in the JSONObject's key order; for example, keys code
                // and state with values "a b" and "x" give code=a+b&state=x.
                StringBuilder toReturnStringBuilder = new StringBuilder();
                Iterator<String> keys = result.keys();
                while (true) {
                    if (!keys.hasNext()) break;
                    String key = keys.next();
                    try {
                        // getString turns non-string values into text; if it throws, that key is
                        // skipped and no & is added for it, because the separator is appended only
                        // after the value has been read.
                        String value = result.getString(key);
                        if (toReturnStringBuilder.length()>0) {
                            toReturnStringBuilder.append("&");
                        }
                        toReturnStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                toReturn = toReturnStringBuilder.toString();
                break;

            // Any other data type is sent as JSON text.
            default:
                toReturn = result.toString();
        }
        // The same data type string that chose the encoding also names the media type of the body.
        return RequestBody.create(MediaType.parse(dataType.getDataType()), toReturn);
    }
}
