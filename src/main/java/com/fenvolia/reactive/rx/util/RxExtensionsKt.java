/*
 * Kotlin-style extension helpers over RxJava streams, where $receiver is the stream being
 * extended. The subscribeLogging overloads forward items to a Kotlin callback and errors to
 * ErrorDialogConsumer. The other helpers switch threads through the io and main schedulers of
 * BackgroundThreads, or block for a result. Each method first null-checks its arguments through
 * Intrinsics, which throws on null.
 */
package com.fenvolia.reactive.rx.util;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RxExtensionsKt {
    public static final <T> Disposable subscribeLogging(Single<T> $receiver, final Function1<? super T, Unit> runnable) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        // The unchecked cast to T only satisfies the callback's generic type; the item itself is
        // passed on unchanged.
        Consumer onNext = new Consumer() {
            @Override
            public final void accept(Object value) {
                runnable.invoke((T) value);
            }
        };
        // Supplying ErrorDialogConsumer.INSTANCE as onError means failures reach
        // DialogRx.showErrorToast rather than RxJava's missing-onError exception.
        Disposable disposable = $receiver.subscribe(onNext, ErrorDialogConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "this.subscribe({ runnabl…alogRx.handleError(it) })");
        return disposable;
    }

    /**
     * Same as the overload above but for the other stream type; errors go to ErrorDialogConsumer too.
     */
    public static final <T> Disposable subscribeLogging(Observable<T> $receiver, final Function1<? super T, Unit> runnable) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        Consumer onNext = new Consumer() {
            @Override
            public final void accept(Object value) {
                runnable.invoke((T) value);
            }
        };
        Disposable disposable = $receiver.subscribe(onNext, ErrorDialogConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "this.subscribe({ runnabl…alogRx.handleError(it) })");
        return disposable;
    }

    public static final <T> Single<T> flatMapBackground(final Function0<? extends Single<T>> runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        // The placeholder item is observed on the io scheduler, so runnable is invoked, and its
        // Single subscribed, on an io thread rather than on the caller's thread.
        Single single = BackgroundThreads.observeBackground().flatMap(new Function() {
            public final Single apply(Object ignored) {
                // The item is BackgroundThreads.placeholder, so this check passes only while that public
                // field stays non-null.
                Intrinsics.checkParameterIsNotNull(ignored, "<anonymous parameter 0>");
                return runnable.invoke();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(single, "UtilRx.doOnBackgroundThr…atMap { _ -> runnable() }");
        return single;
    }

    public static final <T> Single<T> subscribeOnBackground(Single<T> $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // subscribeOn moves the subscription and the upstream work onto the io scheduler; unlike
        // observeOn, it does not choose where later operators receive items.
        return $receiver.subscribeOn(BackgroundThreads.backgroundScheduler());
    }

    public static final Disposable runOnMainThread(Function0<Unit> getter) {
        Intrinsics.checkParameterIsNotNull(getter, "getter");
        // The Kotlin function is wrapped in FunctionRunnable so the Runnable-based main-thread
        // helper can run it.
        return BackgroundThreads.runOnMainThread(new FunctionRunnable(getter));
    }

    public static final <T> Single<T> observeOnMainThread(Single<T> $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return $receiver.observeOn(BackgroundThreads.mainScheduler());
    }

    public static final <T> Observable<T> observeOnMainThread(Observable<T> $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return $receiver.observeOn(BackgroundThreads.mainScheduler());
    }

    public static final <T> T blockingGet(Single<T> $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // Blocks the calling thread until the Single emits, then returns its value, or throws its
        // error.
        return $receiver.blockingGet();
    }
}
