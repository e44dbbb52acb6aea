package com.cytevia.applogger.network;

import c.a.j;

/**
 * Callback Subscriber
 */
public class CallbackSubscriber<T> implements j<T> {
    private ApiCallback callback;

    public CallbackSubscriber(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void c(c.a.n.b_2 disposable) {

    }

    @Override
    public void onNext(T op) {
        callback.onSuccess(op);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
