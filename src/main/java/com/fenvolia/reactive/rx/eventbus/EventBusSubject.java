/*
 * Bridges the default EventBus to an Observable: the constructor registers the instance and
 * creates a ReplaySubject, so each subscriber gets every event received since construction, and
 * close completes the subject and unregisters.
 */
package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventBusSubject<T> {
    ReplaySubject<T> subject;
    private boolean closed = false;

    public static <T> Observable<T> asObservable(EventBusSubject<T> eventSubject) {
        return eventSubject.getObservable();
    }

    private Observable<T> getObservable() {
        return subject;
    }

    public EventBusSubject() {
        subject = ReplaySubject.create();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onReceiveEvent(T eventObject) {
        // RxJava rejects null values in onNext, so nulls are dropped here.
        if (eventObject == null) {
            return;
        }
        subject.onNext(eventObject);
    }

    public void close() {
        subject.onComplete();
        EventBus.getDefault().unregister(this);
        closed = true;
    }
}
