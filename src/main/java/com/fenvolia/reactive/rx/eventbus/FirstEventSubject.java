/*
 * takeOnce yields the first event as a Single and closes the subject when it arrives; if the
 * subject is closed before any event, firstOrError fails with NoSuchElementException.
 */
package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

public class FirstEventSubject<T> extends EventBusSubject<T> {

    public static <T> Single<T> takeOnce(final FirstEventSubject<T> subject) {
        return asObservable(subject).doOnNext(new Consumer<T>() {
            @Override
            public void accept(T t) throws Exception {
                subject.close();
            }
        }).firstOrError();
    }
}
