/*
 * Builds a new CompositeDisposable each time invoke runs, as a Kotlin Function0. ModelBaseImpl
 * passes the shared INSTANCE to a Kotlin lazy holder, so one view model gets one composite.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DisposablesFactory extends Lambda implements Function0 {

    public static final DisposablesFactory INSTANCE = new DisposablesFactory();

    @Override
    public Object invoke() {
        return createDisposables();
    }

    public final CompositeDisposable createDisposables() {
        return new CompositeDisposable();
    }

    DisposablesFactory() {
        super(0);
    }
}
