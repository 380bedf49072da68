/*
 * Like a function, except that call may throw any checked exception to its caller.
 */
package com.fenvolia.common.callbacks;

/**
 * Maps one input to one output.
 */
public interface ResultRegistry<TIn, TOut> {
    TOut call(TIn object) throws Exception;
}
