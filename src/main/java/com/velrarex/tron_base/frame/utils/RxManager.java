/*
 * Sends named events between any RxManager instances through one static bus.
 */
package com.velrarex.tron_base.frame.utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Posts events onto one process-wide bus; every RxManager hears every post. */
public class RxManager {
    /**
     * toSerialized lets several threads post while subscribers still get events one at a time; a
     * PublishSubject delivers only posts made after subscribing.
     */
    private static final Subject<Object[]> BUS = PublishSubject.<Object[]>create().toSerialized();

    public void post(String event, Object value) {
        BUS.onNext(new Object[]{event, value});
    }

    @SuppressWarnings("unchecked")
    public <T> Disposable on(String event, Consumer<T> consumer) {
        // The cast is unchecked, so a value of the wrong type fails inside the consumer; RxJava
        // then ends this subscription and logs the error. The caller must dispose the returned
        // handle to stop listening.
        return BUS.filter(posted -> event.equals(posted[0]))
                .subscribe(posted -> consumer.accept((T) posted[1]), LogUtils::e);
    }
}
