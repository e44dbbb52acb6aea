package com.cytevia.oocllite.androidlib.net;

import d.x;

import g.m;

/**
 * builds the Retrofit instance for the base url and client
 */
public class RetrofitClient {

     private ApiService apiService;
     private m retrofit;
     public x okHttpClient;

    public RetrofitClient(final String baseUrl, x okHttpClient) {
        this.okHttpClient = okHttpClient;

        retrofit = new m.b_2()
                .c(baseUrl)
                .b(g.p.a.a_2.d())
                .a(b.c.a.a.a.g_2.d())
                .g(this.okHttpClient)
                .e();
    }

    public ApiService getApiService() {
        // Creates a new service on every call. The field only keeps the most recent one.
        apiService = retrofit.d(ApiService.class);
        return apiService;
    }

}
