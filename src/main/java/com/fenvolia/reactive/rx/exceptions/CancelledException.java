/*
 * Always carries the fixed message "Cancelled", so handlers that read getMessage get that text.
 */
package com.fenvolia.reactive.rx.exceptions;

/**
 * The user cancelled: a dialog or picker was closed without a choice. Unchecked, so blockingGet
 * rethrows it as it is.
 */
public class CancelledException extends RuntimeException {
    public CancelledException() {
        super("Cancelled");
    }
}
