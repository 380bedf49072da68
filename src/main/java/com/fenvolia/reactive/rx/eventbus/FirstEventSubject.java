package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.d.f;
import io.reactivex.n;

public class FirstEventSubject<T> extends EventBusSubject<T> {

    /**
     * The callback calls close(), which also unregisters from EventBus. After the first value, no
     * more events are received.
     */
    public static <T> n<T> takeOnce(final FirstEventSubject<T> subject) {
        return asObservable(subject).a(new f<T>() {
            @Override
            public void accept(T t) throws Exception {
                subject.close();
            }
        }).c();
    }
}
