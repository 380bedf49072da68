/*
 * Launches an intent from a fragment and reports the outcome through a SingleSubject.
 * startActivityForResult records the args, creates a fresh subject and starts the activity;
 * onActivityResult later ends that subject with the converted data, or with an error for missing
 * data, a failed conversion or a non-OK result code.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

public abstract class ResultFragment<TArgs extends ActivityArgs, TPublish> extends Fragment {
    SingleSubject<TPublish> publishSubject;
    private TArgs args;

    public SingleSubject<TPublish> getPublishSubject() {
        return publishSubject;
    }

    protected abstract Intent getIntent(TArgs args);

    public Single<TPublish> startActivityForResult(TArgs args) {
        this.args = args;
        // A new subject per launch, since a SingleSubject can finish only once; a second launch
        // replaces the one held here.
        this.publishSubject = SingleSubject.create();
        startActivityForResultSpecific(args);
        return publishSubject;
    }

    protected void startActivityForResultSpecific(TArgs args) {
        startActivityForResult(getIntent(args), args.getRequestCode());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored until a launch has stored args, and whenever the request code
        // differs from the last launch's.
        if (args != null && requestCode == args.getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    onError(new Exception("No result data"));
                } else {
                    try {
                        announce(convertResults(data));
                    } catch (Exception e) {
                        onError(e);
                    }
                }
            } else {
                handleResultNotOk(data);
            }
        }
    }

    protected abstract TPublish convertResults(Intent data) throws Exception;

    /**
     * Subclasses may override how a non-OK code is reported.
     */
    protected void handleResultNotOk(Intent data) {
        onError(new ResultNotOkException(getResultNotOkMessage()));
    }

    protected abstract String getResultNotOkMessage();

    protected void onError(Throwable throwable) {
        publishSubject.onError(throwable);
    }

    protected void announce(TPublish currentResult) {
        publishSubject.onSuccess(currentResult);
    }

    public static class ResultNotOkException extends RuntimeException {
        public ResultNotOkException(String resultNotOkMessage) {
            super(resultNotOkMessage);
        }
    }
}
