/*
 * Turns two subclass hooks, createIntent and parseResult, into a result helper for plain
 * ActivityArgs. Each new PublishingFragment holds the publisher that built it and forwards intent
 * creation and result parsing back to it.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public abstract class ActivityResultPublisher<TPublish> extends ActivityResultHelper<ActivityArgs, TPublish, ActivityResultPublisher.PublishingFragment<TPublish>> {
    protected abstract Intent createIntent(ActivityArgs args);

    @Override
    protected PublishingFragment<TPublish> getNewFragment() {
        return buildFragment();
    }

    /**
     * The publisher must be set before the fragment launches, because getIntent and convertResults
     * call through it.
     */
    protected PublishingFragment<TPublish> buildFragment() {
        PublishingFragment<TPublish> publishingFragment = createFragment();
        publishingFragment.setPublisher(this);
        return publishingFragment;
    }

    /**
     * Overridable so a subclass can supply its own fragment type; buildFragment still wires in the
     * publisher.
     */
    protected PublishingFragment<TPublish> createFragment() {
        return new PublishingFragment<>();
    }

    protected abstract TPublish parseResult(Intent resultData) throws Exception;

    public static class PublishingFragment<TPublish> extends ResultFragment<ActivityArgs, TPublish> {
        private ActivityResultPublisher<TPublish> publisher;

        @Override
        protected Intent getIntent(ActivityArgs args) {
            return publisher.createIntent(args);
        }

        @Override
        protected TPublish convertResults(Intent data) throws Exception {
            return publisher.parseResult(data);
        }

        /**
         * A non-OK result code fails the Single with a ResultNotOkException carrying this text.
         */
        @Override
        protected String getResultNotOkMessage() {
            return "Cancelled";
        }

        public void setPublisher(ActivityResultPublisher<TPublish> publisher) {
            this.publisher = publisher;
        }
    }

    public ActivityResultPublisher(FragmentActivity activity) {
        super(activity);
    }
}
