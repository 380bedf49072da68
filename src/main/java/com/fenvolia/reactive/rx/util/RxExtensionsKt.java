package com.fenvolia.reactive.rx.util;

import io.reactivex.d.f;
import io.reactivex.d.g;
import io.reactivex.n;

import kotlin.b.b.j;
import kotlin.i;

public final class RxExtensionsKt {
    /**
     * Every value goes to runnable and any error goes to ErrorDialogConsumer, which shows it as an
     * error toast.
     */
    public static final <T> io.reactivex.b.b_2 subscribeLogging(n<T> $receiver, final kotlin.b.a.b_2<? super T, i> runnable) {
        j.b($receiver, "$receiver");
        j.b(runnable, "runnable");
        f onNext = (f)(new f() {
            @Override
            public final void accept(Object value) {
                runnable.a((T) value);
            }
        });
        f onError = (f)ErrorDialogConsumer.INSTANCE;
        io.reactivex.b.b_2 disposable = $receiver.a(onNext, onError);
        j.a(disposable, "this.subscribe({ runnabl…alogRx.handleError(it) })");
        return disposable;
    }

    /**
     * Same as the overload above but for the other stream type; errors go to ErrorDialogConsumer2,
     * which behaves identically.
     */
    public static final <T> io.reactivex.b.b_2 subscribeLogging(io.reactivex.i<T> $receiver, final kotlin.b.a.b_2<? super T, i> runnable) {
        j.b($receiver, "$receiver");
        j.b(runnable, "runnable");
        f onNext = (f)(new f() {
            @Override
            public final void accept(Object value) {
                runnable.a((T) value);
            }
        });
        f onError = (f) ErrorDialogConsumer2.INSTANCE;
        io.reactivex.b.b_2 disposable = $receiver.a(onNext, onError);
        j.a(disposable, "this.subscribe({ runnabl…alogRx.handleError(it) })");
        return disposable;
    }

    /**
     * runnable is called from the function applied to observeBackground()'s single placeholder
     * item, so it is called once and runs on backgroundScheduler().
     */
    public static final <T> n<T> flatMapBackground(final kotlin.b.a.a_2<? extends n<T>> runnable) {
        j.b(runnable, "runnable");
        n observable = BackgroundThreads.observeBackground().a((g)(new g() {
            public final n apply(Object ignored) {
                // The item is BackgroundThreads.lock, so this check passes only while that public
                // field stays non-null.
                j.b(ignored, "<anonymous parameter 0>");
                return (n)runnable.l_();
            }
        }));
        j.a(observable, "UtilRx.doOnBackgroundThr…atMap { _ -> runnable() }");
        return observable;
    }

    public static final <T> n<T> subscribeOnBackground(n<T> $receiver) {
        j.b($receiver, "$receiver");
        return $receiver.a(BackgroundThreads.backgroundScheduler());
    }

    /**
     * getter's return value is discarded; FunctionRunnable only invokes it.
     */
    public static final io.reactivex.b.b_2 runOnMainThread(kotlin.b.a.a_2<i> getter) {
        j.b(getter, "getter");
        return BackgroundThreads.runOnMainThread((Runnable)(new FunctionRunnable(getter)));
    }

    public static final <T> n<T> observeOnMainThread(n<T> $receiver) {
        j.b($receiver, "$receiver");
        return $receiver.a(BackgroundThreads.mainScheduler());
    }

    public static final <T> io.reactivex.i<T> observeOnMainThread(io.reactivex.i<T> $receiver) {
        j.b($receiver, "$receiver");
        return $receiver.a(BackgroundThreads.mainScheduler());
    }

    public static final <T> T blockingGet(n<T> $receiver) {
        j.b($receiver, "$receiver");
        return $receiver.a();
    }
}
