/*
 * Carries the request code for an activity launch plus an optional timeout and tag, with chainable
 * setters.
 */
package com.fenvolia.reactive.rx.activityresult;

public class ActivityArgs {

    /**
     * The initializer never survives, as the one constructor assigns the request code.
     */
    private int requestCode = 114;
    private int timeout;
    private Object tag;

    public ActivityArgs(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public ActivityArgs setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ActivityArgs setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }
}
