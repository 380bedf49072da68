/*
 * Function that replaces the whole contents of a ModelList with a captured collection while
 * keeping the same list object.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemsReplacer extends Lambda implements Function1 {
    final Collection items;

    public final void replaceIn(ModelList list) {
        Intrinsics.checkParameterIsNotNull(list, "it");
        // The list is cleared first, so passing the target list itself as the collection leaves it
        // empty. The copied items are not checked for duplicates.
        list.clear();
        list.addAll(this.items);
    }

    @Override
    public Object invoke(Object o) {
        replaceIn((ModelList) o);
        return Unit.INSTANCE;
    }

    ItemsReplacer(Collection collection) {
        super(1);
        this.items = collection;
    }
}
