/*
 * Keeps one lazily created client whose ApiService is built by RetrofitFactory on first use, and
 * sends log uploads through it.
 */
package com.cytevia.applogger.network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 网络请求的Client
 */
public class ApiClient {
    private ApiService apiService;

    public static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
        apiService = RetrofitFactory.createRetrofit().create(ApiService.class);
    }

    /**
     * The request runs on the IO scheduler, and the callback is invoked on the Android main thread
     * through CallbackSubscriber.
     */
    public void uploadLog(String receiverUrl, String logData, ApiCallback callback) {
        apiService.uploadLog(receiverUrl, logData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(callback));
    }

}
