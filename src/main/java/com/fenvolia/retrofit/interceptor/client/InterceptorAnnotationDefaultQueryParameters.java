/*
 * Copies the original URL into a builder, appends every pair from the annotation in array order
 * and sets the result as the request URL.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.retrofit.annotation.DefaultQueryParameter;
import com.fenvolia.retrofit.annotation.DefaultQueryParameters;
import com.fenvolia.retrofit.args.ClientArgs;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Adds the key/value pairs of a DefaultQueryParameters annotation on the service class to every
 * request URL.
 */
public class InterceptorAnnotationDefaultQueryParameters extends InterceptorAnnotation<DefaultQueryParameters> {

    public InterceptorAnnotationDefaultQueryParameters(ClientArgs clientArgs) {
        super(clientArgs, DefaultQueryParameters.class);
    }

    @Override
    protected void processAnnotation(DefaultQueryParameters annotation, Request original, Request.Builder requestBuilder) throws IOException {
        HttpUrl.Builder httpUrlBuilder = original.url().newBuilder();
        for (DefaultQueryParameter parameter : annotation.Parameters()) {
            // addQueryParameter adds and never replaces: pairs a=1 and b=2 on /list?x=0 give
            // /list?x=0&a=1&b=2, and an a already in the URL would appear twice.
            httpUrlBuilder.addQueryParameter(parameter.Key(), parameter.Value());
        }
        requestBuilder.url(httpUrlBuilder.build());
    }
}
