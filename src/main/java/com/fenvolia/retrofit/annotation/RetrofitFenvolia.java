/*
 * Kept at runtime and allowed only on types, so it is read from the service interface by
 * reflection; ServiceName is the only member without a default.
 */
package com.fenvolia.retrofit.annotation;

import com.fenvolia.retrofit.ErrorHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a Retrofit service interface: its name for messages, its base URL, how errors reach
 * subscribers and which ErrorHandler sees them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RetrofitFenvolia {
    String ServiceName();

    String BaseUrl() default "";

    ErrorHandling ErrorHandling() default ErrorHandling.ReturnAsError;

    /**
     * Annotation members can't default to null, so the default is the base ErrorHandler class
     * itself.
     */
    Class<? extends ErrorHandler> ErrorHandler() default ErrorHandler.class;
}
