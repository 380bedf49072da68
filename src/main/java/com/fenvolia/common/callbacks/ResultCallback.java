/*
 * Single-method callback used across the dialogs to deliver a choice or value.
 */
package com.fenvolia.common.callbacks;

/**
 * Receives one result.
 */
public interface ResultCallback<T> {
    void run(T result);
}
