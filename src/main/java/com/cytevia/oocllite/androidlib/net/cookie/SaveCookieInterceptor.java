package com.cytevia.oocllite.androidlib.net.cookie;

import com.cytevia.oocllite.androidlib.util.PrefsStore;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;

public class SaveCookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originResponse = chain.proceed(chain.request());
        // Set-Cookie values are added to "pre_cookies"; each replaces a stored cookie of the same
        // name, and earlier cookies of other names stay. Duplicate header texts collapse into one.
        if (!originResponse.headers("Set-Cookie").isEmpty()) {
            HashSet<String> cookies = new HashSet<String>(PrefsStore.getInstance().getSet("pre_cookies", new HashSet<String>()));
            for (String header : originResponse.headers("Set-Cookie")) {
                String name = header.split("=")[0] + "=";
                for (String cookie : new HashSet<String>(cookies)) {
                    if (cookie.startsWith(name))
                        cookies.remove(cookie);
                }
                cookies.add(header);
            }

            PrefsStore.getInstance().putSet("pre_cookies", cookies);
        }
        return originResponse;
    }

}
