package com.cytevia.versioncheck.http;

import com.cytevia.versioncheck.constant.Constants;

import d.a0;
import d.c0;
import d.e_2;
import d.f_2;
import d.x;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VersionHttpClient {
    private x client;

    /**
     * Sets only the timeout. UpdateChecker uses this when it can't build a host-specific client.
     */
    public VersionHttpClient() {
        client = new x.b_2().d(Constants.TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS).b();
    }

    /**
     * The given client is used as-is; its timeout is not changed.
     */
    public VersionHttpClient(x client) {
        this.client = client;
    }

    public void fetchAsync(String url, final HttpCallback callback) {
        a0 request =
                new a0.a_2().h(url).g("user-agent")
                        .a("user-agent", "Android").b();
        client.a(request).w(new f_2() {
            @Override
            public void b(e_2 call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void a(e_2 call, c0 response) throws IOException {
                callback.onResponse(response);
            }
        });
    }
}
