package com.cytevia.oocllite.androidlib.net;

import com.cytevia.oocllite.androidlib.callback.HttpCallback;
import com.cytevia.oocllite.androidlib.util.NetworkUtil;

import java.io.IOException;

import okhttp3.ResponseBody;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 请求数据回调
 */
public class ResponseSubscriber<T> implements Subscriber<ResponseBody> {
    private HttpCallback callback;

    public ResponseSubscriber(HttpCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onNext(ResponseBody responseBody) {

        // If reading the body fails, the error goes to onError as an ApiException and onSuccess is
        // not called.
        byte[] httpByte = new byte[0];
        try {
            httpByte = responseBody.bytes();
        } catch (IOException e) {
            e.printStackTrace();
            onError(ErrorHandler.toApiException(e));
            return;
        }
        // Decoded with the platform default charset.
        String httpData = new String(httpByte);

        callback.onSuccess(httpData);
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof ApiException) {
            callback.onError((ApiException) t);

        } else {
            callback.onError(t);
        }
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        // Long.MAX_VALUE asks for every item without a demand limit.
        subscription.request(Long.MAX_VALUE);
        // without network, finish right away instead of starting
        if (!NetworkUtil.isNetworkAvailable()) {
            // When offline, the request is cancelled and onComplete is called without onStart; no
            // error is reported here.
            subscription.cancel();
            onComplete();
            return;
        }
        callback.onStart();
    }

}
