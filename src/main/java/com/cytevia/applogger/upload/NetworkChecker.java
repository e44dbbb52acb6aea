/*
 * Runs a daemon Timer that fires at once and then every period milliseconds. Each tick calls
 * uploadAll when ConnectivityUtil reports a network, and only logs a warning otherwise. A tick
 * that arrives during an upload does nothing more, because uploadAll returns early while a batch
 * is in flight.
 */
package com.cytevia.applogger.upload;

import android.content.Context;
import android.util.Log;

import com.cytevia.applogger.util.ConnectivityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 检测网络状态的定时器
 */
public class NetworkChecker {
    private Context context;
    private LogUploader uploader;
    private long period;
    private Timer timer = null;
    private TimerTask timerTask = null;


    public NetworkChecker(Context context, long period, int batchSize, String receiverUrl){
        this.context = context;
        this.period = period;
        uploader = new LogUploader(context, batchSize, receiverUrl);
    }

    public void start(){
        timer = new Timer(true);

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (ConnectivityUtil.isNetworkAvailable(context)) {
                    uploader.uploadAll();
                } else {
                    Log.w("NetworkHelper", "Network unavailable");
                }
            }
        };
        timer.schedule(timerTask, 0, period);
    }
}
