/*
 * Keeps a list of items in memory and changes it in place for each mutation. Every mutation wraps
 * its work in a one-argument function (ItemAdder, ItemRemover, ItemsReplacer). runAction applies
 * that function to the lazily held list right away, during the call, and then returns an already
 * completed Completable, so subscribing does nothing more. observeItems emits that same list
 * object, so holders of it see later changes.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.Completable;

import java.util.Collection;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class InMemoryItemsViewModel<TItem, TItems extends ModelList<TItem>> implements ItemsMutator<TItem, TItems> {
    static final /* synthetic */ KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(InMemoryItemsViewModel.class), "itemsInMemory", "getItemsInMemory()Lcom/fenvolia/common/viewmodel/ModelList;"))};
    /**
     * ItemsSupplier initialises this, so its value is the list passed to the constructor.
     */
    private final Lazy itemsLazy;

    @Override
    public io.reactivex.Single<TItems> observeItems() {
        return io.reactivex.Single.just(getItemsInMemory());
    }

    public InMemoryItemsViewModel(TItems newItems) {
        Intrinsics.checkParameterIsNotNull(newItems, "newItems");
        this.itemsLazy = LazyKt.lazy(new ItemsSupplier(newItems));
    }

    /**
     * The action runs before the Completable is built. An exception it throws therefore escapes
     * this method directly instead of arriving as a Completable error.
     */
    private Completable runAction(Function1<? super TItems, Unit> action) {
        action.invoke(getItemsInMemory());
        Completable completable = Completable.complete();
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.complete()");
        return completable;
    }

    @Override
    public Completable addItems(Collection<? extends TItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        // Each item goes through the duplicate check. Items already present, or repeated within
        // the argument, end up in the list once.
        for (TItem item : items) {
            addIfAbsent(item);
        }
        return Completable.complete();
    }

    @Override
    public Completable removeItems(Collection<? extends TItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        final class RemoveItems extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                removeAllFrom((TItems) o);
                return Unit.INSTANCE;
            }

            public final void removeAllFrom(TItems list) {
                Intrinsics.checkParameterIsNotNull(list, "it");
                // Removes one equal element for each entry in items. A value present twice in the
                // list, which replaceItems can produce, needs two entries to clear both copies.
                for (TItem item : items) {
                    new ItemRemover(item).removeFrom(list);
                }
            }

            RemoveItems() {
                super(1);
            }
        }

        return runAction(new RemoveItems());
    }

    public Completable addIfAbsent(TItem item) {
        return runAction(new ItemAdder(item));
    }

    @Override
    public Completable replaceItems(Collection<? extends TItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        return runAction(new ItemsReplacer(items));
    }

    @Override
    public Completable addItem(TItem item) {
        return runAction(new ItemAdder(item));
    }

    public final TItems getItemsInMemory() {
        return (TItems) this.itemsLazy.getValue();
    }
}
