/*
 * Base for repositories, holding one lazily created CompositeDisposable that subclasses fill
 * through getDisposablesDestroy. disposeAll disposes it, and ModelBaseAdapterImpl calls disposeAll
 * from onCleared. Because the composite comes from a lazy holder, it is created on first access
 * even if disposeAll is the first caller.
 */
package com.fenvolia.common.viewmodel;

import android.arch.lifecycle.LifecycleObserver;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class RepositoryBase implements LifecycleObserver {
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RepositoryBase.class), "disposablesDestroy", "getDisposablesDestroy()Lio/reactivex/disposables/CompositeDisposable;"))};

    public void disposeAll() {
        getDisposablesDestroy().dispose();
    }

    private final Lazy disposablesDestroy = LazyKt.lazy(RepositoryDisposablesFactory.INSTANCE);

    protected final CompositeDisposable getDisposablesDestroy() {
        return (CompositeDisposable) this.disposablesDestroy.getValue();
    }

}
