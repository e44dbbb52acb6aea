package com.cytevia.oocllite.androidlib.net.download;

/**
 * DownObserver sets only START, ERROR and FINISH.
 */
public enum DownState {
    // 开始 下载中 暂停 停止 错误 完成
    START,
    DOWN,
    PAUSE,
    STOP,
    ERROR,
    FINISH
}
