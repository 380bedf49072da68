// Stand-in for Play services (com.google.android.gms:play-services-base), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * Nothing to connect to here: connecting always succeeds.
 */
public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public ConnectionResult blockingConnect() {
        // Connects at once and returns code 0, success; the real call blocks and can fail.
        connected = true;
        return new ConnectionResult(0);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Both arguments are ignored here, unlike the real builder, which ties the client to the
         * activity's lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity fragmentActivity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
