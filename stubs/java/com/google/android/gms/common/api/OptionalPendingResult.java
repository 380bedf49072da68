// Stand-in for Play services (com.google.android.gms:play-services-base), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {
    public OptionalPendingResult(R result) {
        super(result);
    }

    /**
     * Always true here; the real result may still be pending.
     */
    public boolean isDone() {
        return true;
    }

    public R get() {
        return await();
    }
}
