/*
 * Default error handler, which CallAdapterFactoryFenvolia creates through its Class constructor
 * when an annotation names it. preHandle claims nothing, so every failure is converted, and handle
 * logs it under the RetrofitError tag and returns it unchanged. Subclasses override either step,
 * and the service's annotation is read once in the constructor.
 */
package com.fenvolia.retrofit;

import android.util.Log;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

public class ErrorHandler {
    private static final String TAG = "RetrofitError";
    private Class serviceClass;
    private final RetrofitFenvolia retrofitFenvolia;

    public ErrorHandler(Class serviceClass) {
        this.serviceClass = serviceClass;
        retrofitFenvolia = Util.getAnnotation(serviceClass, RetrofitFenvolia.class);
    }

    public RetrofitFenvolia getRetrofitFenvolia() {
        return retrofitFenvolia;
    }

    public RetrofitException handle(RetrofitException error) {
        Log.e(TAG, error.toString());
        return error;
    }

    public boolean preHandle(Throwable throwable) {
        return false;
    }

    public Class getServiceClass() {
        return serviceClass;
    }
}
