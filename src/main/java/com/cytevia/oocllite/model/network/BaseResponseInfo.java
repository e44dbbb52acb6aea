/*
 * Generic read-only holder; T is the type of the data payload, and both fields are filled from
 * outside.
 */
package com.cytevia.oocllite.model.network;

/**
 * Envelope of a server response: whether the call succeeded and its data.
 */
public class BaseResponseInfo<T> {
    private boolean success;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
