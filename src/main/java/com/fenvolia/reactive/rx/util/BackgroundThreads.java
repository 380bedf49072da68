package com.fenvolia.reactive.rx.util;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.m;
import io.reactivex.n;

public class BackgroundThreads {
    // Placeholder item emitted to start each chain on the requested scheduler
    public static Object lock = new Object();

    /**
     * The single placeholder item makes runnable run exactly once on backgroundScheduler(); the
     * item itself is ignored.
     */
    public static io.reactivex.b.b_2 runInBackground(final Runnable runnable) {
        return n.a(lock).a(backgroundScheduler()).b(new f<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                runnable.run();
            }
        });
    }

    public static n<Object> observeBackground() {
        return n.a(lock).a(backgroundScheduler());
    }

    public static i<Object> observeFlowableBackground() {
        return i.a(lock).a(backgroundScheduler());
    }

    public static m backgroundScheduler() {
        return io.reactivex.g.a_2.b();
    }
    public static m mainScheduler() {
        return io.reactivex.a.b.a_2.a();
    }

    public static n<Object> observeMainThread() {
        return n.a(lock).a(mainScheduler());
    }

    /**
     * Uses the same scheduler call that mainScheduler() returns, written inline, so the two must
     * be changed together.
     */
    public static io.reactivex.b.b_2 runOnMainThread(final Runnable runnable) {
        return n.a(lock).a(io.reactivex.a.b.a_2.a()).b(new f<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                runnable.run();
            }
        });
    }
}
