/*
 * Bridges the platform job scheduler to the job queue. When the system wakes this service, it
 * hands over the JobManager from App.getJobManager(), so scheduled jobs resume in that queue.
 */
package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.fenvolia.common.App;

/**
 * Lets the framework's job scheduler wake the App's default JobManager.
 */
public class JobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return App.getJobManager();
    }
}
