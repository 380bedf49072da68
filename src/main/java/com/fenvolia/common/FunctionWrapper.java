/*
 * Adapts a Kotlin one-argument function to ResultRegistry, so Util helpers can call it; call
 * forwards the input and returns the result unchanged.
 */
package com.fenvolia.common;

import com.fenvolia.common.callbacks.ResultRegistry;

final class FunctionWrapper implements ResultRegistry {
    final private kotlin.jvm.functions.Function1 function;

    @Override
    final public Object call(Object input) {
        return this.function.invoke(input);
    }

    FunctionWrapper(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }
}
