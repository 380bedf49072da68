/*
 * OkHttp interceptor base that looks up one annotation on the service class named by the client
 * args. When the annotation is present, a subclass edits a copy of each outgoing request before it
 * proceeds; otherwise requests pass through untouched.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.args.ClientArgs;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class InterceptorAnnotation<T extends Annotation> extends InterceptorBase {

    private ClientArgs clientArgs;
    private Class<T> annotationClass;

    public InterceptorAnnotation(ClientArgs clientArgs, Class<T> annotationClass) {
        super(clientArgs);
        this.clientArgs = clientArgs;
        this.annotationClass = annotationClass;
    }

    @Override
    public ClientArgs getClientArgs() {
        return clientArgs;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request original = chain.request();
        // The lookup is on the service class, not on the called method, and runs again for every
        // request.
        T annotation = Util.findAnnotation(clientArgs.getServiceClass(), annotationClass);
        if (annotation == null) {
            return chain.proceed(original);
        }

        Request.Builder requestBuilder = original.newBuilder();
        processAnnotation(annotation, original, requestBuilder);
        return chain.proceed(requestBuilder.build());

    }

    /**
     * Subclasses change only requestBuilder; an IOException they throw fails the call.
     */
    protected abstract void processAnnotation(T annotation, Request original, Request.Builder requestBuilder) throws IOException;

}
