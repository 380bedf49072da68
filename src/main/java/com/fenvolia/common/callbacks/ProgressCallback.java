/*
 * A single-method callback, so it can be written as a lambda.
 */
package com.fenvolia.common.callbacks;

/**
 * Reports progress: how much is done out of the total.
 */
public interface ProgressCallback<TProgress, TTotal> {
    void onProgress(TProgress progress, TTotal total);
}
