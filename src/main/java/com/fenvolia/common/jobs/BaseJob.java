/*
 * Common base for jobs: subclasses build their Params, and this constructor only forwards them to
 * the library's Job.
 */
package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

/**
 * Base of the library's jobs, run by the App's JobManager.
 */
public abstract class BaseJob extends Job {
    protected BaseJob(Params params) {
        super(params);
    }
}
