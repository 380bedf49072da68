/*
 * Adds the key/value pairs declared in a DefaultQueryParameters annotation to a call's query
 * parameter map.
 */
package com.fenvolia.retrofit.interceptor.call;

import com.fenvolia.retrofit.annotation.DefaultQueryParameter;
import com.fenvolia.retrofit.annotation.DefaultQueryParameters;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.util.HashMap;

public class InterceptorCallDefaultQueryParameters<TAnnotation extends Annotation> extends InterceptorCall<Observable<?>, DefaultQueryParameters> {
    public InterceptorCallDefaultQueryParameters(Annotation[] annotations) {
        super(annotations, DefaultQueryParameters.class);
    }

    @Override
    public void addQueryParameters(HashMap<String, String> queryParameters) {
        DefaultQueryParameters defaultQueryParameters = getAnnotation();
        // Without the annotation, the map is left unchanged.
        if (defaultQueryParameters !=null && defaultQueryParameters.Parameters().length!=0) {
            for (DefaultQueryParameter parameter : defaultQueryParameters.Parameters()) {
                // put replaces existing values, so a key that is declared twice, or is already in
                // the map, ends up with the last value written.
                queryParameters.put(parameter.Key(), parameter.Value());
            }
        }
    }

}
