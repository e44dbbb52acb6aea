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
        // Only when Set-Cookie values are present is "pre_cookies" replaced, as a whole set;
        // otherwise earlier cookies stay. Duplicate header texts collapse into one.
        if (!originResponse.headers("Set-Cookie").isEmpty()) {
            HashSet<String> cookies = new HashSet<String>();
            for (String header : originResponse.headers("Set-Cookie")) {
                cookies.add(header);
            }

            PrefsStore.getInstance().putSet("pre_cookies", cookies);
        }
        return originResponse;
    }

}
