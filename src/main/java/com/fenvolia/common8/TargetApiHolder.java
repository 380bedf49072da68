package com.fenvolia.common8;

import kotlin.b.b.r;
import kotlin.b.b.v;
import kotlin.c_2;

/**
 * Holds the app's target SDK level, computed by TargetApiInitializer.
 */
public final class TargetApiHolder {


    /**
     * Returns the current target api / SDK
     *
     * @return the target api
     */
    public final static int getCurrentTargetApi2() {
        // The value comes from TargetApiInitializer.computeTargetSdk and is unboxed through Number
        // to int.
        return ((Number) targetApiLazy.a()).intValue();
    }

    static final kotlin.reflect.g[] targetApiProperties;
    private static final kotlin.b_2 targetApiLazy;

    static {
        targetApiProperties = new kotlin.reflect.g[]{(kotlin.reflect.g) v.a(new r(v.a(TargetApiHolder.class, "Library_release"), "currentTargetApi", "getCurrentTargetApi()I"))};
        targetApiLazy = c_2.a((kotlin.b.a.a_2) TargetApiInitializer.INSTANCE);
    }

}
