package com.cytevia.oocllite.androidlib.net.cookie;

import com.cytevia.oocllite.androidlib.util.PrefsStore;

import d.c0;
import d.u;

import java.io.IOException;
import java.util.HashSet;

public class SaveCookieInterceptor implements u {
    @Override
    public c0 a(u.a_2 chain) throws IOException {
        c0 originResponse = chain.a(chain.b());
        // Only when Set-Cookie values are present is "pre_cookies" replaced, as a whole set;
        // otherwise earlier cookies stay. Duplicate header texts collapse into one.
        if (!originResponse.P("Set-Cookie").isEmpty()) {
            HashSet<String> cookies = new HashSet<String>();
            for (String header : originResponse.P("Set-Cookie")) {
                cookies.add(header);
            }

            PrefsStore.getInstance().putSet("pre_cookies", cookies);
        }
        return originResponse;
    }

}
