/*
 * Kept at runtime and allowed only on types, so it is read from the service interface by
 * reflection.
 */
package com.fenvolia.retrofit.annotation;

import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Requests to the service carry a Google OAuth2 token for these scopes, from the account signed in
 * through RxGoogleAuth.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthorizationGoogle {
    /**
     * Scopes has no default, so every use must list them.
     */
    String[] Scopes();

    String CliendID() default "";

    ArgsGoogleAuth.RequestServerAuthCode RequestServerAuthCode() default ArgsGoogleAuth.RequestServerAuthCode.no;
}
