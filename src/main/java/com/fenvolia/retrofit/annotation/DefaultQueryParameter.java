/*
 * One key and value, given as an element of the Parameters array of DefaultQueryParameters.
 */
package com.fenvolia.retrofit.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultQueryParameter {
    String Key();

    String Value();
}
