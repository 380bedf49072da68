/*
 * Adapts a Kotlin no-argument function to Runnable so BackgroundThreads.runOnMainThread can run
 * it; run throws if the function returns null.
 */
package com.fenvolia.reactive.rx.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class FunctionRunnable implements Runnable {
   private final Function0 function;

   @Override
   public final void run() {
      Object result = this.function.invoke();
      Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
   }

   FunctionRunnable(Function0 function) {
      this.function = function;
   }
}
