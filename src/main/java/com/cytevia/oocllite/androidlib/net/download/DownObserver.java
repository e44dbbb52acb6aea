/*
 * Subscriber that tracks one DownInfo's state through a download stream. The state is START once
 * subscribed. On failure it becomes ERROR after HttpManager is asked to stop and then pause the
 * task. On completion it becomes FINISH before the task is removed. Items passed to onNext are
 * ignored.
 */
package com.cytevia.oocllite.androidlib.net.download;

import com.cytevia.oocllite.androidlib.net.HttpManager;

import io.reactivex.subscribers.DisposableSubscriber;

public class DownObserver<T> extends DisposableSubscriber<T> {

    private DownInfo downInfo;

    public DownObserver(DownInfo downInfo) {
        this.downInfo = downInfo;
    }
    @Override
    public void onNext(T value) {
    }

    @Override
    public void onError(Throwable e) {
        //错误停止任务
        HttpManager.getInstance().stopTask(downInfo);
        //错误暂停任务
        HttpManager.getInstance().pauseTask(downInfo);
        downInfo.setState(DownState.ERROR);

    }

    @Override
    public void onComplete() {
        //完成移除任务
        downInfo.setState(DownState.FINISH);
        HttpManager.removeTask(downInfo);
    }


    @Override
    protected void onStart() {
        super.onStart();
        downInfo.setState(DownState.START);

    }
}
