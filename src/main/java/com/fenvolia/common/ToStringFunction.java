/*
 * Singleton one-argument function mapping any object to String.valueOf, so null becomes "null";
 * getCsvFromList$default uses it as the default formatter.
 */
package com.fenvolia.common;

final class ToStringFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ToStringFunction INSTANCE = new ToStringFunction();

    public final String toStringValue(Object receiver) {
        return String.valueOf(receiver);
    }

    ToStringFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object receiver) {
        return toStringValue(receiver);
    }
}
