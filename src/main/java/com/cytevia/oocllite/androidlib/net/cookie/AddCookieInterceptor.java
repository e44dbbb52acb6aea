package com.cytevia.oocllite.androidlib.net.cookie;

import com.cytevia.oocllite.androidlib.util.PrefsStore;

import d.a0;
import d.c0;
import d.u;

import java.io.IOException;
import java.util.HashSet;

public class AddCookieInterceptor implements u {
    @Override
    public c0 a(u.a_2 chain) throws IOException {
        a0.a_2 builder = chain.b().g();
        HashSet<String> preferences = (HashSet<String>) PrefsStore.getInstance().getSet("pre_cookies", new HashSet<String>());
        // One Cookie entry per value that SaveCookieInterceptor saved under "pre_cookies", each
        // the full header text; none when the set is empty.
        for (String cookie : preferences) {
            builder.a("Cookie",cookie);
        }
        return chain.a(builder.b());
    }
}
