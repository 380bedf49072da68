package com.fenvolia.reactive.rx.util;

import kotlin.b.b.j;

final class FunctionRunnable implements Runnable {
   private final kotlin.b.a.a_2 function;

   @Override
   public final void run() {
      // The result is discarded; only the call's side effects matter.
      Object result = this.function.l_();
      j.a(result, "invoke(...)");
   }

   FunctionRunnable(kotlin.b.a.a_2 function) {
      this.function = function;
   }
}
