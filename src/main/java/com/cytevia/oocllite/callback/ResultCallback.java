package com.cytevia.oocllite.callback;

/**
 * callback for the start, result and end of an execution
 * @param <T> result type
 */
public interface ResultCallback<T> {

    /**
     * Implementations must supply all four hooks, since none has a default body.
     */
    void onStart();

    void onSuccess(T t);

    void onError(Throwable e);

    void onComplete();

}
