/*
 * Wraps an OkHttpClient so that each fetchAsync call sends one GET request and passes the result
 * to an HttpCallback. The client is either the one given or a default one with a 60000 ms connect
 * timeout. The call is enqueued, so fetchAsync returns at once and both callbacks run later on
 * OkHttp's worker thread.
 */
package com.cytevia.versioncheck.http;

import com.cytevia.versioncheck.constant.Constants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VersionHttpClient {
    private OkHttpClient client;

    public VersionHttpClient() {
        client = new OkHttpClient.Builder().connectTimeout(Constants.TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS).build();
    }

    public VersionHttpClient(OkHttpClient client) {
        this.client = client;
    }

    public void fetchAsync(String url, final HttpCallback callback) {
        // Any user-agent header is replaced by the fixed value "Android".
        Request request =
                new Request.Builder().url(url).removeHeader("user-agent")
                        .addHeader("user-agent", "Android").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }
        });
    }
}
