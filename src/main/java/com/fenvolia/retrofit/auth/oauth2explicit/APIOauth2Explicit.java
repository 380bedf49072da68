package com.fenvolia.retrofit.auth.oauth2explicit;

import b.c.a_2;
import b.c.o;
import b.c.x;

import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.auth.oauth2explicit.access.AccessTokenResult;
import com.fenvolia.retrofit.auth.oauth2explicit.refresh.RefreshTokenResult;

import io.reactivex.n;

import okhttp3.y;

@RetrofitFenvolia(ServiceName = "OAuth2 Explicit")
public interface APIOauth2Explicit {
    @o
    n<AccessTokenResult> getAccessToken(@x String url, @a_2 y body);
    @o
    n<RefreshTokenResult> getRefeshToken(@x String url, @a_2 y body);
}
