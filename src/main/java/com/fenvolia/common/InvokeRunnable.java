package com.fenvolia.common;

/**
 * Adapts a Kotlin no-argument function to Runnable for Util.runWithControlPref.
 */
final class InvokeRunnable implements Runnable {
    final private kotlin.b.a.a_2 function;

    @Override
    final public void run() {
        kotlin.b.b.j.a(this.function.l_(), "invoke(...)");
    }

    InvokeRunnable(kotlin.b.a.a_2 function) {
        this.function = function;
    }
}
