/*
 * Appends the client-wide query parameters from the client args to every request URL, leaving the
 * request unchanged when the map is null or empty.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.retrofit.args.ClientArgs;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorDefaultQueryParameters extends InterceptorBase {


    public InterceptorDefaultQueryParameters(ClientArgs clientArgs) {
        super(clientArgs);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request original = chain.request();
        HashMap<String, String> parameters = getClientArgs().getCustomQueryParameters();
        if (parameters==null || parameters.size()==0) return chain.proceed(original);

        HttpUrl.Builder httpUrlBuilder = original.url().newBuilder();

        addQueryParameters(httpUrlBuilder, parameters);

        HttpUrl newUrl = httpUrlBuilder.build();

        return chain.proceed(original.newBuilder().url(newUrl).build());
    }

    /**
     * addQueryParameter encodes and appends, so a URL with ?a=1 and a map entry a=2 ends up with
     * ?a=1&a=2; parameters are added in HashMap iteration order, which is not defined.
     */
    static HttpUrl.Builder addQueryParameters(HttpUrl.Builder httpUrlBuilder, HashMap<String, String> parameters) {
        for (String key: parameters.keySet()) {
            httpUrlBuilder.addQueryParameter(key, parameters.get(key));
        }
        return httpUrlBuilder;
    }
}
