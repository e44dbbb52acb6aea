/*
 * Stand-in for the JPush Android client (not served by any registry): the push connection service
 * that the app declares (as a subclass, with the SERVICE_ARCHITECTURE action) and that
 * JPushInterface.init starts. This stand-in holds no server connection; it only stays started.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
