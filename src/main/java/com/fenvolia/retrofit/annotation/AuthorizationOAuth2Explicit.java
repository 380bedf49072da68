/*
 * Kept at runtime on a service type, and every member except DataType must be given where it is
 * used; InterceptorAnnotationAuthorizationOAuth2Explicit builds its AuthManagerOAuth2Explicit from
 * the whole annotation.
 */
package com.fenvolia.retrofit.annotation;

import com.fenvolia.retrofit.ContentDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OAuth2 authorization code flow settings: the user authorizes at AuthUrl, the code is exchanged
 * at TokenUrl with a body sent as DataType.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthorizationOAuth2Explicit {
    String ClientId();

    String ClientSecret();

    String[] Scopes();

    String AuthUrl();

    String TokenUrl();

    String RedirectUrl();

    ContentDataType DataType() default ContentDataType.form;
}
