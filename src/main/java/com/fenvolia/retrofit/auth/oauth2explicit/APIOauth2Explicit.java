/*
 * Declares the two token requests as Retrofit POST calls; each call supplies the full URL and body
 * and gets a Single of the parsed result.
 */
package com.fenvolia.retrofit.auth.oauth2explicit;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenResult;

import io.reactivex.Single;

import okhttp3.RequestBody;

@RetrofitFenvolia(ServiceName = "OAuth2 Explicit")
public interface APIOauth2Explicit {
    @POST
    Single<AccessTokenResult> getAccessToken(@Url String url, @Body RequestBody body);
    @POST
    Single<RefreshTokenResult> getRefeshToken(@Url String url, @Body RequestBody body);
}
