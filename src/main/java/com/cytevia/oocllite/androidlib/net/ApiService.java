package com.cytevia.oocllite.androidlib.net;

import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * API Service, place all dynamic http request here
 * every service predefine the http type, post, get, upload, download
 *
 */
public interface ApiService {

    // get base get without paramters
    @GET
    <T> Flowable<ResponseBody> get(@Url String url);

    // get base get with query paramters
    @GET
    <T> Flowable<ResponseBody> getWithQuery(@Url String url,@QueryMap Map<String, String> queries);

    // get base post with paramters
    @FormUrlEncoded
    @POST
    <T> Flowable<ResponseBody> postWithParam(@Url String url,@Field("paramString") String param);

    /**
     * HttpManager.postBody passes its RequestBody argument straight through as this body.
     */
    @POST
    <T> Flowable<ResponseBody> postBody(@Url String url, @Body RequestBody body);

    /**
     * post body with the http body
     * @param url
     * @param obj
     * @param <T>
     * @return
     */
    @POST
    <T> Flowable<ResponseBody> postWithBody(@Url String url, @Body Object obj);

    /**
     * download uses this only when DownInfo has a user token, sending it as the USER_TOKEN
     * header.
     */
    @Streaming
    @GET
    <T> Flowable<ResponseBody> downloadWithToken(@Header("USER_TOKEN") String token, @Url String url);

    /**
     * download with header paramters
     * @param url
     * @return
     */
    @Streaming
    @GET
    <T> Flowable<ResponseBody> downloadRange( @Header("RANGE") String range, @Url String url);

}
