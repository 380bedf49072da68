/*
 * Stores the ClientArgs given at construction, which subclasses read through getClientArgs; no
 * method reassigns it, so every request an instance handles sees the same settings.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.fenvolia.retrofit.args.ClientArgs;

import okhttp3.Interceptor;

/**
 * OkHttp interceptor that works from the settings of the client it was built for.
 */
public abstract class InterceptorBase implements Interceptor {
    private ClientArgs clientArgs;

    public InterceptorBase(ClientArgs clientArgs) {
        this.clientArgs = clientArgs;
    }

    public ClientArgs getClientArgs() {
        return clientArgs;
    }
}
