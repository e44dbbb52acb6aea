package com.cytevia.oocllite.androidlib.callback;

/**
 * 所有网络回调接口
 */
public interface HttpCallback<T> {

    /**
     * 开始
     */
    void onStart();

    /**
     * 成功
     * @param data 返回数据
     */
    void onSuccess(T data);

    /**
     * 失败
     * @param e 错误信息
     */
    void onError(Throwable e);

    /**
     * 完成
     */
    void onComplete();

}
