/*
 * Android view model base that builds its repository and a CompositeDisposable lazily, each on
 * first access. Subclasses supply the repository through createRepository, which first runs when
 * getRepository is called, not during construction. onCleared disposes the composite. The
 * lifecycle-annotated hooks are empty so subclasses can override them, and menu items and pause
 * emission fall back to ActivityHost defaults.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;

import com.fenvolia.common8.activity.MenuOption;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class ModelBaseImpl<TRepository extends RepositoryBase> extends AndroidViewModel implements LifecycleObserver, ActivityHost {
    /**
     * Entry 0 describes disposablesDestroy and entry 1 describes repository; the getters below
     * read their Lazy fields directly.
     */
    static final KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseImpl.class), "disposablesDestroy", "getDisposablesDestroy()Lio/reactivex/disposables/CompositeDisposable;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseImpl.class), "repository", "getRepository()Lcom/fenvolia/common/viewmodel/RepositoryBase;"))};

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    /**
     * DisposablesFactory runs on the first getDisposables call, and later calls return the same
     * composite.
     */
    private final Lazy disposablesDestroy = LazyKt.lazy(DisposablesFactory.INSTANCE);

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    protected final CompositeDisposable getDisposables() {
        return (CompositeDisposable) this.disposablesDestroy.getValue();
    }

    /**
     * Runs at most once, through the lazy repository holder, after subclass constructors have
     * finished. Subclass fields are therefore already set when it is called.
     */
    protected abstract TRepository createRepository();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    private final Lazy repository;

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    @Override
    public ArrayList<MenuOption> getItems() {
        return ActivityHost.ActivityHostDefaults.getItems(this);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void loadItems(ArrayList<MenuOption> items) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    public void emitPaused(io.reactivex.subjects.PublishSubject<Boolean> subject) {
        ActivityHost.ActivityHostDefaults.emitTrue(this, subject);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
    }

    @Override
    protected void onCleared() {
        // RxJava's CompositeDisposable disposes anything added after this call immediately, so
        // late subscribeWith calls are not kept alive.
        getDisposables().dispose();
    }

    public ModelBaseImpl(Application app) {
        super(app);
        // Creates the repository lazily on first access
        final class RepositoryFactory extends Lambda<TRepository> implements Function0<TRepository> {
            @Override
            public TRepository invoke() {
                return create();
            }

            public final TRepository create() {
                return ModelBaseImpl.this.createRepository();
            }

            RepositoryFactory() {
                super(0);
            }
        }
        // The lazy holder calls RepositoryFactory once, on the first getRepository, and caches the
        // result.
        this.repository = LazyKt.lazy(new RepositoryFactory());
    }

    protected final TRepository getRepository() {
        return (TRepository) this.repository.getValue();
    }
}
