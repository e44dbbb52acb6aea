/*
 * Receives the result of VersionHttpClient.fetchAsync on OkHttp's worker thread.
 */
package com.cytevia.versioncheck.http;

import okhttp3.Response;

import java.io.IOException;

public interface HttpCallback {
    //异常处理
    public void onFailure(Exception e);

    //请求结果处理
    public void onResponse(Response response) throws IOException;
}
