/*
 * A two-argument callback whose call may throw any exception back to its caller.
 */
package com.fenvolia.common.functions;

/**
 * A function of two arguments.
 */
public interface VariableFunction<T1, T2, TResult> {
    TResult call(T1 first, T2 second) throws Exception;
}
