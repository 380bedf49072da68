/*
 * Kept at runtime so InterceptorAnnotationDefaultQueryParameters can read it; the pairs are
 * appended in array order, after any parameters the URL already has.
 */
package com.fenvolia.retrofit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Query parameters added to every request of the annotated method or service.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface DefaultQueryParameters {
    DefaultQueryParameter[] Parameters();
}
