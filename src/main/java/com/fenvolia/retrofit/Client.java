/*
 * Builds Retrofit service implementations from ClientArgs. getRetrofit resolves the base URL and
 * the error-handling mode, falling back to the service class's RetrofitFenvolia annotation. It
 * then assembles an OkHttpClient with the authorization, query-parameter, header and logging
 * interceptors and optional timeouts, and adds the ClientArgs call adapter factory and a Gson
 * converter. getClient then creates the service proxy. ClientArgsBackend derives its base URL from
 * a prefix, a fixed API path and an endpoint name.
 */
package com.fenvolia.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.interceptor.client.InterceptorAnnotationAuthorizationGoogle;
import com.fenvolia.retrofit.interceptor.client.InterceptorAnnotationAuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.interceptor.client.InterceptorAnnotationAuthorizationSecretKey;
import com.fenvolia.retrofit.interceptor.client.InterceptorAnnotationAuthorizationURLPathSecretKey;
import com.fenvolia.retrofit.interceptor.client.InterceptorAnnotationDefaultQueryParameters;
import com.fenvolia.retrofit.interceptor.client.InterceptorCustomHeaders;
import com.fenvolia.retrofit.interceptor.client.InterceptorDefaultQueryParameters;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

public class Client {
    private static <T> Retrofit getRetrofit(final ClientArgs<T> clientArgs) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");


        String baseUrl = clientArgs.getBaseUrl();
        RetrofitFenvolia retrofitAnnotation = Util.getAnnotation(clientArgs.getServiceClass(), RetrofitFenvolia.class);
        if (retrofitAnnotation != null) {
            // An explicit base URL in clientArgs wins; the annotation's BaseUrl applies only when
            // Util.isEmpty reports it empty.
            if (Util.isEmpty(baseUrl))
                baseUrl = retrofitAnnotation.BaseUrl();
            // The annotation's mode is copied only while hasDefaultErrorHandling is true, so a
            // mode the caller set is kept.
            if (clientArgs.hasDefaultErrorHandling())
                clientArgs.setErrorHandling(retrofitAnnotation.ErrorHandling());
        }

        // Interceptors are added in this order, with loggingInterceptor last; Level BODY logs
        // headers and bodies, with the Authorization header's value redacted.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new InterceptorAnnotationAuthorizationSecretKey(clientArgs))
                .addInterceptor(new InterceptorAnnotationAuthorizationOAuth2Explicit(clientArgs))
                .addInterceptor(new InterceptorAnnotationAuthorizationGoogle(clientArgs))
                .addInterceptor(new InterceptorAnnotationAuthorizationURLPathSecretKey(clientArgs))
                .addInterceptor(new InterceptorAnnotationDefaultQueryParameters(clientArgs))
                .addInterceptor(new InterceptorCustomHeaders(clientArgs))
                .addInterceptor(new InterceptorDefaultQueryParameters(clientArgs))
                .addInterceptor(loggingInterceptor);
        // Timeouts are in milliseconds and optional; null leaves OkHttp's own defaults in place.
        Integer connectTimeout = clientArgs.getConnectTimeout();
        if (connectTimeout != null)
            okHttpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        Integer readTimeout = clientArgs.getReadTimeout();
        if (readTimeout != null)
            okHttpClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        OkHttpClient okhttpClient = okHttpClientBuilder
                .build();
        // Retrofit.Builder throws if baseUrl is null or unparsable, or if its path does not end in
        // "/".
        return new Retrofit.Builder()
                .client(okhttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(clientArgs.getCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(clientArgs.getGson()))
                .build();
    }

    protected static <T> T getClient(ClientArgs<T> clientArgs) {
        // Each call builds a fresh OkHttpClient and Retrofit; nothing is cached between calls.
        return getRetrofit(clientArgs).create(clientArgs.getServiceClass());
    }

    /**
     * ClientArgs for a backend whose URLs follow prefix + "_ah/api/" + endpoint + "/v1/"; useLocal
     * swaps the production prefix for ROOT_PREFIX_LOCAL.
     */
    protected static class ClientArgsBackend<T> extends ClientArgs<T> {
        public static final String ROOT_PREFIX_LOCAL = "http://192.168.1.67:8080/";
        private String rootUrl = null;
        private Class<T> serviceClass;
        private String endpoint;

        public ClientArgsBackend(Class<T> serviceClass, String rootPrefixProd, String endpoint, boolean useLocal) {
            // The prefix is joined without a separator, so rootPrefixProd must end with "/" as
            // ROOT_PREFIX_LOCAL does.
            this.rootUrl = (useLocal ? ROOT_PREFIX_LOCAL : rootPrefixProd) + "_ah/api/";
            this.serviceClass = serviceClass;
            this.endpoint = endpoint;
        }

        @Override
        public String getBaseUrl() {
            // Example: prefix P and endpoint "users" give P + "_ah/api/users/v1/". The trailing
            // slash lets Retrofit resolve relative method paths under it.
            return rootUrl + endpoint + "/v1/";
        }

        @Override
        public Class<T> getServiceClass() {
            return serviceClass;
        }
    }
}
