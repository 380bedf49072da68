/*
 * Persisted background job that cancels the notification with a given tag after a delay. Its
 * params set priority 1000001 and keep a single queued instance per tag. onRun cancels through
 * NotificationInfo.
 */
package com.fenvolia.common8;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.jobs.BaseJob;

public class NotificationCancelJob extends BaseJob {
    private String notificationTag;
    public NotificationCancelJob(long waitTimeMs, String notificationTag) {
        super(new Params(1000001).
                singleInstanceBy(notificationTag).persist().
                delayInMs(waitTimeMs));
        this.notificationTag = notificationTag;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        NotificationInfo.cancelNotification(App.getInstance(),notificationTag);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A throw during onRun drops the job instead of running it again.
        return RetryConstraint.CANCEL;
    }
}
