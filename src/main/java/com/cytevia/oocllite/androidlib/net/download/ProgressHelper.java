/*
 * Adds an interceptor to the given OkHttpClient.Builder that wraps every response body in a
 * ProgressResponseBody, so the listener hears about bytes as the body is read; the same builder is
 * returned for chaining.
 */
package com.cytevia.oocllite.androidlib.net.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ProgressHelper {

    public static OkHttpClient.Builder attachProgressListener( ProgressListener listener, OkHttpClient.Builder builder) {

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                //转换返回体
                Response response = chain.proceed(chain.request());
                // Only the body is replaced; status and headers are kept from the proceeded
                // response.
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        });

        return builder;
    }



}
