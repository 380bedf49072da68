/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer, discarding its result but throwing
 * if that result is null.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ItemConsumer implements io.reactivex.functions.Consumer {
    private final Function1 function;

    ItemConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object obj) {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(obj), "invoke(...)");
    }
}
