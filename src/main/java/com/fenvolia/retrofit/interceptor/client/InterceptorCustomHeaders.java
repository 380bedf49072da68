/*
 * Adds the client-wide header map from the client args to every request; with a null or empty map,
 * the request goes through unchanged.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.retrofit.args.ClientArgs;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorCustomHeaders extends InterceptorBase {

    public InterceptorCustomHeaders(ClientArgs clientArgs) {
        super(clientArgs);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request original = chain.request();
        HashMap<String, String> headers = getClientArgs().getCustomHeaders();
        if (headers==null || headers.size()==0) return chain.proceed(original);

        Request.Builder builder = original.newBuilder();
        addCustomHeaders(builder, headers);
        return chain.proceed(builder.build());
    }

    /**
     * addHeader appends rather than replaces, so a header already on the request keeps its value
     * and gains a second one; the builder is returned for chaining.
     */
    public static Request.Builder addCustomHeaders(Request.Builder builder, HashMap<String, String> headers) {
        for (String key: headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        return builder;
    }
}
