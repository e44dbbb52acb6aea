/*
 * Adapts an RxJava Observer to ApiCallback: each emitted item goes to onSuccess and an error goes
 * to onError. Subscription and completion are ignored, so the Disposable is never kept.
 */
package com.cytevia.applogger.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Callback Subscriber
 */
public class CallbackSubscriber<T> implements Observer<T> {
    private ApiCallback callback;

    public CallbackSubscriber(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(T response) {
        callback.onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
