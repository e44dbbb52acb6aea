package com.cytevia.versioncheck.callback;

/**
 * All results arrive here, except when the network is unavailable.
 */
public interface StatusCallback {
    //检测结果回调，0-推迟 1-取消 2-错误或无需更新 其它值-暂无意义
    public void onResult(int code);
}
