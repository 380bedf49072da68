/*
 * Adds no state of its own; both constructors hand their arguments unchanged to RetrofitException,
 * so callers can catch this case apart by its type.
 */
package com.fenvolia.retrofit;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The server refused the call for lack of permission; the user has been asked to give it.
 */
public class RetrofitExceptionPermissionMissing extends RetrofitException {
    public RetrofitExceptionPermissionMissing(RetrofitException retrofitException) {
        super(retrofitException);
    }

    /**
     * Package-private, so only code in com.fenvolia.retrofit builds one field by field.
     */
    RetrofitExceptionPermissionMissing(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, url, response, kind, exception, retrofit);
    }
}
