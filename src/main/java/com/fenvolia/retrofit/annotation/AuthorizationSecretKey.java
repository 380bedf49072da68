/*
 * Kept at runtime on a service type, so InterceptorAnnotationAuthorizationSecretKey can read
 * QueryParameter from it.
 */
package com.fenvolia.retrofit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Requests to the service carry the client's secret key as the query parameter named here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthorizationSecretKey {
    /**
     * With the default, a request to /items gets ?key= followed by the secret key.
     */
    String QueryParameter() default "key";
}
