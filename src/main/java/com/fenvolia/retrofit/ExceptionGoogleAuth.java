/*
 * An IOException that also carries the service interface's class, along with either a message or a
 * cause, so whoever catches it can tell which service lacked a Google token.
 */
package com.fenvolia.retrofit;

import java.io.IOException;

/**
 * No Google token could be had for the service: no account is signed in, or the token request
 * failed. Thrown from the authorization interceptor, so it is an IOException.
 */
public class ExceptionGoogleAuth extends IOException {
    private final Class serviceClass;

    public ExceptionGoogleAuth(String message, Class serviceClass) {
        super(message);
        this.serviceClass = serviceClass;
    }

    public ExceptionGoogleAuth(Throwable cause, Class serviceClass) {
        super(cause);
        this.serviceClass = serviceClass;
    }

    public Class getServiceClass() {
        return serviceClass;
    }
}
