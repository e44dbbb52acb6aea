/*
 * Wraps a Retrofit instance built from a base URL, the Gson converter, the RxJava 2 call adapter
 * and the given OkHttp client, and hands out the ApiService proxies that HttpManager's requests go
 * through.
 */
package com.cytevia.oocllite.androidlib.net;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * builds the Retrofit instance for the base url and client
 */
public class RetrofitClient {

     private ApiService apiService;
     private Retrofit retrofit;
     public OkHttpClient okHttpClient;

    public RetrofitClient(final String baseUrl, OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(this.okHttpClient)
                .build();
    }

    /**
     * Creates a new proxy on every call and overwrites the cached field with it.
     */
    public ApiService getApiService() {
        apiService = retrofit.create(ApiService.class);
        return apiService;
    }

}
