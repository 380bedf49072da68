/*
 * Runs a caller's Single-producing work against a freshly launched ActivityBlankRx and finishes
 * that activity once the work ends. The work is wrapped in a local Function0. Its execute method
 * launches the activity, hands the emitted instance to the runner and finishes the instance in
 * doFinally. That Function0 is passed to RxExtensionsKt.flatMapBackground to produce the returned
 * Single.
 */
package com.fenvolia.reactive;

import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class SingleActivityRunner {


    /**
     * Launches a blank activity, runs the given runner with it and then finishes that activity.
     */
    public final static <T> Single<T> runWithActivity(final Function1<? super ActivityBlankRx, ? extends Single<T>> runner) {
        final class ActivityRunnerBlock extends Lambda implements Function0 {
            public final Single<T> execute() {

                // Holds the launched instance so doFinally can reach it. If the launch never
                // emits, for example when disposed before onCreate, it stays null and nothing is
                // finished.
                final Ref.ObjectRef activityRef = new Ref.ObjectRef<>();
                activityRef.element = null;
                return ActivityBlankRx.companion.launchActivity()
                        .flatMap(new Function<Object, Single<? extends T>>() {
                            @Override
                            public Single<? extends T> apply(Object it) {
                                return runInActivity((ActivityBlankRx) it);
                            }


                            public Single<? extends T> runInActivity(ActivityBlankRx it) {
                                // The instance is recorded before the runner runs, so it is
                                // finished even if the runner throws or its Single fails.
                                activityRef.element = it;
                                return runner.invoke(it);
                            }
                        })
                        // finish the blank activity that was launched for the runner
                        .doFinally(new Action() {
                            @Override
                            public final void run() {
                                ActivityBlankRx activity = (ActivityBlankRx) activityRef.element;
                                if (activity != null) {
                                    // finishAsSingle already calls finish, so the Single it
                                    // returns is not subscribed here.
                                    activity.finishAsSingle();
                                }
                            }

                        });
            }

            ActivityRunnerBlock() {
                super(0);
            }

            @Override
            public Object invoke() {
                return execute();
            }
        }
        // launchActivity is called inside execute, so nothing is launched until flatMapBackground
        // invokes the block.
        return RxExtensionsKt.flatMapBackground(new ActivityRunnerBlock());
    }

   }
