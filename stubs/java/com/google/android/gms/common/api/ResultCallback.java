// Stand-in for Play services (com.google.android.gms:play-services-base), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
