package com.cytevia.oocllite.androidlib.net;

import d.b0;
import d.d0;

import g.q.i;
import g.q.o;
import g.q.u;
import g.q.w;
import g.q.x;

import java.util.Map;

/**
 * API Service, place all dynamic http request here
 * every service predefine the http type, post, get, upload, download
 *
 */
public interface ApiService {

    // get base get without paramters
    @g.q.f_2
    <T> c.a.c_2<d0> get(@x String url);

    // get base get with query paramters
    @g.q.f_2
    <T> c.a.c_2<d0> getWithQuery(@x String url,@u Map<String, String> queries);

    // get base post with paramters
    @g.q.e_2
    @o
    <T> c.a.c_2<d0> postWithParam(@x String url,@g.q.c_2("paramString") String param);

    /**
     * HttpManager.postBody passes its b0 argument straight through as this body.
     */
    @o
    <T> c.a.c_2<d0> postBody(@x String url, @g.q.a_2 b0 file);

    /**
     * post body with the http body
     * @param url
     * @param obj
     * @param <T>
     * @return
     */
    @o
    <T> c.a.c_2<d0> postWithBody(@x String url, @g.q.a_2 Object obj);

    /**
     * download uses this only when DownInfo has a save path, sending that path as the USER_TOKEN
     * header.
     */
    @w
    @g.q.f_2
    <T> c.a.c_2<d0> downloadWithToken(@i("USER_TOKEN") String token, @x String url);

    /**
     * download with header paramters
     * @param url
     * @return
     */
    @w
    @g.q.f_2
    <T> c.a.c_2<d0> downloadRange( @i("RANGE") String range, @x String url);

}
