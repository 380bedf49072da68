/*
 * Static helpers that move work onto the RxJava io scheduler or the Android main thread. Each
 * helper emits the shared placeholder through Single.just or Observable.just and applies
 * observeOn, so operators added after it, and any subscribed Runnable, run on the target
 * scheduler. The run* methods subscribe at once and return a Disposable that cancels a run not yet
 * started.
 */
package com.fenvolia.reactive.rx.util;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BackgroundThreads {
    // Placeholder item emitted to start each chain on the requested scheduler
    public static Object placeholder = new Object();

    public static Disposable runInBackground(final Runnable runnable) {
        // The runnable executes later on an io thread, so its effects may not be visible yet when
        // this method returns.
        return Single.just(placeholder).observeOn(backgroundScheduler()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                runnable.run();
            }
        });
    }

    public static Single<Object> observeBackground() {
        return Single.just(placeholder).observeOn(backgroundScheduler());
    }

    public static Observable<Object> observeObservableBackground() {
        return Observable.just(placeholder).observeOn(backgroundScheduler());
    }

    public static Scheduler backgroundScheduler() {
        return Schedulers.io();
    }
    public static Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public static Single<Object> observeMainThread() {
        return Single.just(placeholder).observeOn(mainScheduler());
    }

    public static Disposable runOnMainThread(final Runnable runnable) {
        return Single.just(placeholder).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                runnable.run();
            }
        });
    }
}
