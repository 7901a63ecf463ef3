/*
 * Event bus over one PublishSubject: posted objects reach only subscribers already attached, and
 * nothing is replayed to later ones.
 */
package com.alberia.amsubaselib.utils.rxeventbus;

import rx.Observable;
import rx.subjects.PublishSubject;

/**   
 * @Description: rx创建事件总线
 */

public class RxEventBus {
    private final PublishSubject<Object> mBusSubject = PublishSubject.create();

    public void post(Object event) {
        mBusSubject.onNext(event);
    }

    public Observable<Object> observable() {
        return mBusSubject;
    }

    /**
     * ofType drops events that are not instances of eventType and casts the rest.
     */
    public <T> Observable<T> filteredObservable(Class<T> eventType) {
        return mBusSubject.ofType(eventType);
    }
}
