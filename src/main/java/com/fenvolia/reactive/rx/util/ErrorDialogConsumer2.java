package com.fenvolia.reactive.rx.util;

import io.reactivex.d.f;

import kotlin.b.b.j;

/**
 * Identical to ErrorDialogConsumer; used by the other subscribeLogging overload.
 */
final class ErrorDialogConsumer2<T> implements f {
   public static final ErrorDialogConsumer2 INSTANCE = new ErrorDialogConsumer2();

   public final void logError(Throwable it) {
      j.b(it, "it");
      DialogRx.showErrorToast(it);
   }

   @Override
   public void accept(Object value) {
      this.logError((Throwable)value);
   }
}
