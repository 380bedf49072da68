package com.fenvolia.common;

import com.fenvolia.common.action.ResultRegistry;

/**
 * Adapts a Kotlin one-argument function to ResultRegistry so that Util helpers can call it.
 */
final class FunctionWrapper implements ResultRegistry {
    final private kotlin.b.a.b_2 function;

    @Override
    final public Object call(Object input) {
        return this.function.a(input);
    }

    FunctionWrapper(kotlin.b.a.b_2 function) {
        this.function = function;
    }
}
