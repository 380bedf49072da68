/*
 * Kotlin extension and top-level functions that pass their receiver or argument straight to the
 * same-named statics of the Java class RxExtensionsKt. The JvmName gives this file's facade class
 * its own name, because the default name, RxExtensionsKt, would clash with that Java class in the
 * same package.
 */
@file:JvmName("RxExtensionsKotlin")

package com.fenvolia.reactive.rx.util

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

// The Kotlin callers' names for RxExtensionsKt (a Java class, whose statics Kotlin can't use as
// top-level or extension functions).

fun <T> Single<T>.subscribeLogging(runnable: (T) -> Unit): Disposable = RxExtensionsKt.subscribeLogging(this, runnable)

fun <T> Observable<T>.subscribeLogging(runnable: (T) -> Unit): Disposable = RxExtensionsKt.subscribeLogging(this, runnable)

fun <T> Single<T>.observeOnMainThread(): Single<T> = RxExtensionsKt.observeOnMainThread(this)

fun <T> Observable<T>.observeOnMainThread(): Observable<T> = RxExtensionsKt.observeOnMainThread(this)

fun runOnMainThread(getter: () -> Unit): Disposable = RxExtensionsKt.runOnMainThread(getter)

fun <T> blockingGet(single: Single<T>): T = RxExtensionsKt.blockingGet(single)
