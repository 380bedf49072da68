/*
 * Chosen per service through the ErrorHandling member of RetrofitFenvolia, which defaults to
 * ReturnAsError.
 */
package com.fenvolia.retrofit.annotation;

/**
 * ReturnAsError passes a failed call on as an error; ReturnAsNext decodes the error body as the
 * call's response type and passes it on as a value.
 */
public enum ErrorHandling {
    ReturnAsError, ReturnAsNext
}
