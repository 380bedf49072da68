/*
 * Singleton error consumer for RxJava subscribe calls: accept casts the value to Throwable,
 * null-checks it and hands it to DialogRx.showErrorToast.
 */
package com.fenvolia.reactive.rx.util;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ErrorDialogConsumer<T> implements Consumer {
   public static final ErrorDialogConsumer INSTANCE = new ErrorDialogConsumer();

   public final void showErrorToast(Throwable it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      DialogRx.showErrorToast(it);
   }

   @Override
   public void accept(Object value) {
      this.showErrorToast((Throwable)value);
   }
}
