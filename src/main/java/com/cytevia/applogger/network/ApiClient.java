package com.cytevia.applogger.network;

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
        apiService = RetrofitFactory.createRetrofit().d(ApiService.class);
    }

    public void uploadLog(String receiverUrl, String logData, ApiCallback callback) {
        apiService.uploadLog(receiverUrl, logData)
                .B(c.a.t.a_2.b())
                .u(c.a.m.b.a_2.a())
                .a(new CallbackSubscriber<>(callback));
    }

}
