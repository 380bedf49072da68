/*
 * Kotlin Function0 that returns a new CompositeDisposable on each invoke. RepositoryBase hands the
 * shared INSTANCE to a lazy holder, so each repository instance gets its own single composite.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RepositoryDisposablesFactory extends Lambda implements Function0 {

    public static final RepositoryDisposablesFactory INSTANCE = new RepositoryDisposablesFactory();

    @Override
    public Object invoke() {
        return createDisposables();
    }

    public final CompositeDisposable createDisposables() {
        return new CompositeDisposable();
    }

    RepositoryDisposablesFactory() {
        super(0);
    }
}
