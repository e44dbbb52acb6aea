/*
 * Mutable holder for one download task: the ApiService used, the url, the user token, the target
 * file name, the expected length and the current DownState. DownObserver writes the state as the
 * download starts, fails or finishes. HttpManager receives the same instance to stop, pause or
 * remove the task, so that instance identifies the task.
 */
package com.cytevia.oocllite.androidlib.net.download;

import com.cytevia.oocllite.androidlib.net.ApiService;

/**
 *   下载信息实体类
 */

public class DownInfo  {
    /**
     * 下载用的 ApiService
     */
    private ApiService service;

    /**
     * 下载的url
     */
    private String url;

    /**
     *  下载文件长度
     */
    private long length;

    /**
     * 用户令牌，作为 USER_TOKEN 请求头发送
     */
    private String userToken;

    /**
     * 保存的文件名
     */
    private String fileName;

    /**
     * 当前在下载队列中的状态
     */
    private DownState state;

    /**
     * Only url is set here; service, userToken, fileName and state stay null until their setters
     * run.
     */
    public DownInfo(String url) {this.setUrl(url);}

    /**
     * Nothing in this class assigns length, so it reads the default 0.
     */
    public long getLength() {
        return length;
    }

    public String getFileName() {
        return fileName;
    }

    public ApiService getService() {
        return service;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setService(ApiService service) {
        this.service = service;
    }

    public void setState(DownState state) {
        this.state = state;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
