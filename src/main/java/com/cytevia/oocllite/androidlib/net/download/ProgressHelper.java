package com.cytevia.oocllite.androidlib.net.download;

import d.c0;
import d.u;
import d.x;

import java.io.IOException;

public class ProgressHelper {

    /**
     * Returns the same builder it was given, so calls can be chained. A null listener is allowed
     * because ProgressResponseBody checks for null before each update.
     */
    public static x.b_2 addProgressListener( ProgressListener listener, x.b_2 builder) {

        builder.a(new u() {
            @Override
            public c0 a(u.a_2 chain) throws IOException {
                //转换返回体
                c0 response = chain.a(chain.b());
                return response.T()
                        .b(new ProgressResponseBody(response.l(), listener))
                        .c();
            }
        });

        return builder;
    }



}
