/*
 * Function that removes the first element equal to a captured item from a ModelList.
 */
package com.fenvolia.common.viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemRemover extends Lambda implements Function1 {
    final Object item;

    public final void removeFrom(ModelList list) {
        Intrinsics.checkParameterIsNotNull(list, "it");
        // The item is typed Object, so this calls remove(Object) and removeAt is not involved. A
        // missing item leaves the list unchanged.
        list.remove(this.item);
    }

    @Override
    public Object invoke(Object o) {
        removeFrom((ModelList) o);
        return Unit.INSTANCE;
    }

    ItemRemover(Object obj) {
        super(1);
        this.item = obj;
    }
}
