/*
 * Unchecked, so it can pass through lambdas and methods that have no throws clause; it carries
 * only a message.
 */
package com.fenvolia.retrofit.auth.oauth2explicit;

/**
 * An authorization step failed: no secret key, no code, a wrong state or a missing token.
 */
public class ExceptionAuth extends RuntimeException {
    public ExceptionAuth(String message) {
        super(message);
    }
}
