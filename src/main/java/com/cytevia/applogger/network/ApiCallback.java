package com.cytevia.applogger.network;

/**
 * API callback
 *
 */
public interface ApiCallback<T> {
    /**
     * 成功
     */
    void onSuccess(T response);

    /**
     * 错误
     */
    void onError(Throwable t);
}
