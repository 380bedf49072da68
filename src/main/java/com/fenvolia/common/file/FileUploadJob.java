/*
 * Performs a FileUpload as a queued job that needs the network, and sends its outcome under the
 * "FILEUPLOADEDFROMJOB" key that uploadFile waits on. An UploadEvent is posted before each run and
 * after each failure. A cancelled job still sends a payload built from its throwable, so the
 * waiting side gets an answer.
 */
package com.fenvolia.common.file;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.jobs.BaseJob;
import com.fenvolia.common.tasker.ActionFireResultPayload;

import org.greenrobot.eventbus.EventBus;

public class FileUploadJob extends BaseJob {
    private FileUpload upload;

    public FileUploadJob(FileUpload fileUpload){
        super(new Params(100).requireNetwork());
        upload = fileUpload;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new UploadEvent(App.getInstance().getString(AppResources.StringIds.error_uploading_waiting), true));

        // Turning inBackground off on the shared args keeps uploadFile from queueing another job;
        // a server error comes back as a payload and is sent on, so only thrown exceptions lead to
        // a retry.
        ActionFireResultPayload result = upload.uploadFile(upload.getArgs().setInBackground(false));
        Util.sendResult(getApplicationContext(), "FILEUPLOADEDFROMJOB", result);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Util.sendResult(getApplicationContext(), "FILEUPLOADEDFROMJOB", new ActionFireResultPayload<>(throwable));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        EventBus.getDefault().post(new UploadEvent(App.getInstance().getString(AppResources.StringIds.error_uploading_waiting), false));

        // Each retry waits with exponential backoff from a 5000 ms base.
        return RetryConstraint.createExponentialBackoff(runCount, 5000);
    }
}
