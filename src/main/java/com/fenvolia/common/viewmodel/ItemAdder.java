/*
 * Function used by InMemoryItemsViewModel that adds one captured item to a ModelList only when no
 * equal element is already present.
 */
package com.fenvolia.common.viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemAdder extends Lambda implements Function1 {
    final Object item;

    public final void addTo(ModelList list) {
        Intrinsics.checkParameterIsNotNull(list, "it");
        // contains scans the whole list, so each add takes time linear in the list's size.
        if (!list.contains(this.item)) {
            list.add(this.item);
        }
    }

    @Override
    public Object invoke(Object o) {
        addTo((ModelList) o);
        return Unit.INSTANCE;
    }

    ItemAdder(Object obj) {
        super(1);
        this.item = obj;
    }
}
