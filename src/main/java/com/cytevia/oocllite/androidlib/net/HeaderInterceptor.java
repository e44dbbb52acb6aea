/*
 * OkHttp interceptor that adds a fixed map of headers to every request before passing it on down
 * the chain.
 */
package com.cytevia.oocllite.androidlib.net;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A null or empty map leaves the request unchanged. Otherwise user-agent is removed first,
        // so a map entry for it replaces the existing value instead of adding a second one.
        if (headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            String key = "";
            builder.removeHeader("user-agent"); // 移除user-agent
            while (iterator.hasNext()) {
                key = iterator.next();
                builder.addHeader(key, headers.get(key));
            }
        }
        return chain.proceed(builder.build());
    }
}
