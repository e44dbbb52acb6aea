package com.cytevia.oocllite.androidlib.net.cookie;

import com.cytevia.oocllite.androidlib.util.PrefsStore;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;

public class AddCookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        HashSet<String> cookies = (HashSet<String>) PrefsStore.getInstance().getSet("pre_cookies", new HashSet<String>());
        // One Cookie entry per value that SaveCookieInterceptor saved under "pre_cookies", each
        // its name=value pair without the Set-Cookie attributes; none when the set is empty.
        for (String cookie : cookies) {
            builder.addHeader("Cookie",cookie.split(";")[0]);
        }
        return chain.proceed(builder.build());
    }
}
