/*
 * Decodes a failed request's error body as errorClass. It returns null for errors other than
 * RetrofitException, or when there is no response or body.
 */
package com.fenvolia.retrofit;

import java.io.IOException;

public class UtilRetrofit {
    public static <T> T getError(Throwable error, Class<T> errorClass) throws IOException {
        if (!(error instanceof RetrofitException))
            return null;
        RetrofitException retrofitException = (RetrofitException) error;
        return retrofitException.getErrorBodyAs(errorClass);
    }
}
