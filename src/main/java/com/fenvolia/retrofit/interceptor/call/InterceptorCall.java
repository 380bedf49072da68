/*
 * Base for per-call hooks: it keeps a method's annotations and the one annotation class it looks
 * for, and subclasses use that annotation to fill query parameter or header maps; both hooks do
 * nothing by default.
 */
package com.fenvolia.retrofit.interceptor.call;

import com.fenvolia.common.Util;

import java.lang.annotation.Annotation;
import java.util.HashMap;

public abstract class InterceptorCall<T, TAnnotation extends Annotation> {

    private Annotation[] annotations;
    private Class<TAnnotation> annotationClass;

    public InterceptorCall(Annotation[] annotations, Class<TAnnotation> annotationClass) {
        this.annotations = annotations;
        this.annotationClass = annotationClass;
    }

    /**
     * Searched again on every call, through Util.findAnnotation, over the stored array.
     */
    protected TAnnotation getAnnotation() {
        return Util.findAnnotation(annotations, annotationClass);
    }

    public void addQueryParameters(HashMap<String, String> queryParameters) {

    }

    public void addHeaders(HashMap<String, String> headers) {

    }


}
