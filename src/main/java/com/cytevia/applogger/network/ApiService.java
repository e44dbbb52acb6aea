package com.cytevia.applogger.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Api service
 */
public interface ApiService {

    /**
     * 上传日志到服务器
     */
    @FormUrlEncoded
    @POST
    Observable<Response<ResponseBody>> uploadLog(@Url String receiverUrl, @Field("logData") String logData);
}
