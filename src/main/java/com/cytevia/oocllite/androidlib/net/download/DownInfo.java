package com.cytevia.oocllite.androidlib.net.download;

import com.cytevia.oocllite.androidlib.net.ApiService;

/**
 *   下载信息实体类
 */

public class DownInfo  {
    /**
     * 下载路径配置
     */
    private ApiService pathConfig;

    /**
     * 下载的url
     */
    private String url;

    /**
     *  下载文件长度
     */
    private long length;

    /**
     * 保存路径
     */
    private String savePath;

    /**
     * 保存的文件名
     */
    private String fileName;

    /**
     * 当前在下载队列中的状态
     */
    private DownState state;

    /**
     * Only url is set here; pathConfig, savePath, fileName and state stay null until their setters
     * run.
     */
    public DownInfo(String url) {this.setUrl(url);}

    public long getLength() {
        return length;
    }

    public String getFileName() {
        return fileName;
    }

    public ApiService getPathConfig() {
        return pathConfig;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPathConfig(ApiService pathConfig) {
        this.pathConfig = pathConfig;
    }

    /**
     * DownObserver sets this through the task's lifecycle; there is no getter.
     */
    public void setState(DownState state) {
        this.state = state;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
