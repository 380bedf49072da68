/*
 * Exposes the app's target SDK level through a Kotlin lazy value that TargetApiInitializer
 * computes on first access and caches afterwards.
 */
package com.fenvolia.common8;

import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;

public final class TargetApiHolder {


    /**
     * Returns the current target api / SDK
     *
     * @return the target api
     */
    public final static int getCurrentTargetApi() {
        // The lazy holds a boxed number, which is unboxed to int here.
        return ((Number) targetApiLazy.getValue()).intValue();
    }

    static final kotlin.reflect.KProperty[] targetApiProperties;
    private static final kotlin.Lazy targetApiLazy;

    static {
        // The property reference array only describes currentTargetApi; the value itself comes
        // from the lazy.
        targetApiProperties = new kotlin.reflect.KProperty[]{Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(TargetApiHolder.class, "Library_release"), "currentTargetApi", "getCurrentTargetApi()I"))};
        targetApiLazy = LazyKt.lazy(TargetApiInitializer.INSTANCE);
    }

}
