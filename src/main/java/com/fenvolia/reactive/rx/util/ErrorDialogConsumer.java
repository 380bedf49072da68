package com.fenvolia.reactive.rx.util;

import io.reactivex.d.f;

import kotlin.b.b.j;

/**
 * Only meant for Throwables: accept casts its value without a check.
 */
final class ErrorDialogConsumer<T> implements f {
   public static final ErrorDialogConsumer INSTANCE = new ErrorDialogConsumer();

   public final void logError(Throwable it) {
      j.b(it, "it");
      DialogRx.showErrorToast(it);
   }

   @Override
   public void accept(Object value) {
      this.logError((Throwable)value);
   }
}
