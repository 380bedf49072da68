/*
 * Adapts a Kotlin zero-argument function to an RxJava Action, ignoring its result but throwing if
 * that result is null.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class RunnableAdapter implements io.reactivex.functions.Action {
    private final Function0 function;

    RunnableAdapter(Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(), "invoke(...)");
    }
}
