package com.fenvolia.reactive.rx.util;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Identical to ErrorDialogConsumer; used by the other subscribeLogging overload.
 */
final class ObservableErrorDialogConsumer<T> implements Consumer {
   public static final ObservableErrorDialogConsumer INSTANCE = new ObservableErrorDialogConsumer();

   public final void showErrorToast(Throwable it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      DialogRx.showErrorToast(it);
   }

   @Override
   public void accept(Object value) {
      this.showErrorToast((Throwable)value);
   }
}
