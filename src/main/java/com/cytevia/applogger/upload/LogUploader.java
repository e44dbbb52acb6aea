/*
 * Sends waiting logs in batches, one request at a time. uploadAll claims a batch from LogStore,
 * uploadBatch posts it through ApiClient, and the callback records the result and starts the next
 * batch if more remain. The volatile uploading flag is shared by the caller and the main-thread
 * callback, and it keeps a second batch from starting while one is in flight.
 */
package com.cytevia.applogger.upload;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import com.cytevia.applogger.storage.LogStore;
import com.cytevia.applogger.entity.LogEntity;
import com.cytevia.applogger.entity.Resp;
import com.cytevia.applogger.network.ApiCallback;
import com.cytevia.applogger.network.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志上传类
 */
public class LogUploader {
    private LogStore logStore;
    private int batchSize;
    private String receiverUrl;
    private volatile boolean uploading = false;

    public LogUploader(Context context, int batchSize, String receiverUrl) {
        logStore = new LogStore(context);
        this.batchSize = batchSize;
        this.receiverUrl = receiverUrl;
    }

    /**
     * 取出日志内容
     */
    private List<String> toContentList(List<LogEntity> logEntityList) {
        List<String> contentList = new ArrayList<>();
        for (LogEntity logEntity : logEntityList)
            contentList.add(logEntity.getContent());
        return contentList;
    }

    /**
     * 上传日志
     */
    private void uploadBatch(final List<LogEntity> entityList, String jsonContent) {

        ApiCallback<Response<ResponseBody>> apiCallback = new ApiCallback<Response<ResponseBody>>() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                try {
                    // A batch counts as delivered only if the HTTP status is successful and the
                    // body parses into a Resp whose isSuccess is true. Any other answer puts the
                    // rows back to 0 for a later retry.
                    if (response.isSuccessful() && new Gson().fromJson(response.body().string(), Resp.class).isSuccess()) {
                        logStore.markUploaded(entityList, 2);
                        if (logStore.hasLogs()) {
                            // The flag must be cleared before calling uploadAll, which returns at
                            // once while the flag is set. This chains batch after batch until none
                            // are left.
                            uploading = false;
                            uploadAll();
                        } else {
                            uploading = false;
                        }
                    } else {
                        logStore.markUploaded(entityList, 0);
                        uploading = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    logStore.markUploaded(entityList, 0);
                    uploading = false;
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                logStore.markUploaded(entityList, 0);
                uploading = false;
            }
        };

        ApiClient.getInstance().uploadLog(receiverUrl, jsonContent, apiCallback);
    }

    /**
     * 循环发送日志
     */
    public synchronized void uploadAll() {
        Log.d("uploadFullLog", "-----start-----");
        if (uploading)
            return;
        uploading = true;
        List<LogEntity> entityList = logStore.queryLogs(batchSize);

        if (entityList == null || entityList.size() < 1) {
            uploading = false;
            return;
        }
        // List.toString joins the contents inside brackets with ", " between them, so contents a
        // and b are sent as "[a, b]" in the logData field.
        String jsonContent = toContentList(entityList).toString();
        uploadBatch(entityList ,jsonContent);
    }
}
