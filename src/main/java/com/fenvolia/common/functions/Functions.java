/*
 * Holds a one-argument callback type, used where code maps items to strings.
 */
package com.fenvolia.common.functions;

public class Functions {
    /**
     * A function of one argument.
     */
    public interface Func<T, TResult> {
        TResult call(T input);
    }
}
