package com.cytevia.oocllite.androidlib.net;

import d.a0;
import d.c0;
import d.u;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HeaderInterceptor implements u {

    private Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public c0 a(a_2 chain) throws IOException {
        a0.a_2 builder = chain.b().g();
        // With null or empty headers, the request passes through unchanged, original user-agent
        // included.
        if (headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            String key = "";
            // Removing it first means a user-agent entry in headers replaces the old value instead
            // of adding a second one.
            builder.g("user-agent"); // 移除user-agent
            while (iterator.hasNext()) {
                key = iterator.next();
                builder.a(key, headers.get(key));
            }
        }
        return chain.a(builder.b());
    }
}
