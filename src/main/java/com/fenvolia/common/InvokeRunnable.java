/*
 * Adapts a Kotlin no-argument function to Runnable; run invokes it and throws if the function
 * returns null.
 */
package com.fenvolia.common;

final class InvokeRunnable implements Runnable {
    final private kotlin.jvm.functions.Function0 function;

    @Override
    final public void run() {
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(), "invoke(...)");
    }

    InvokeRunnable(kotlin.jvm.functions.Function0 function) {
        this.function = function;
    }
}
