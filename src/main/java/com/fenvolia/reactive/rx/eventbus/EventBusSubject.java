package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.h.c;
import io.reactivex.i;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor registers with the default EventBus. Call close to call onComplete on the
 * subject and unregister.
 */
public class EventBusSubject<T> {
    c<T> subject;
    private boolean closed = false;

    public static <T> i<T> asObservable(EventBusSubject<T> eventSubject) {
        return eventSubject.getObservable();
    }

    private i<T> getObservable() {
        return subject;
    }

    public EventBusSubject() {
        subject = c.h();
        EventBus.getDefault().register(this);
    }

    /**
     * Null events are dropped and never reach the subject.
     */
    public void onReceiveEvent(T eventObject) {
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
