package com.cytevia.oocllite.androidlib.net.download;

/**
 *   进度返回监听
 */
public interface ProgressListener {
    /**
     *
     * @param currentBytes 已下载多少字节
     * @param contentLength 共多少字节
     * @param done 是否下载完成
     */
    void update(long currentBytes, long contentLength, boolean done);
}
