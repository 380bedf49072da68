// Stand-in for Play services (com.google.android.gms:play-services-base), which Maven Central does
// not serve: only the members this project calls.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with; O is the type of its options.
 */
public final class Api<O> {
}
