/*
 * Turns JPush broadcasts into app behaviour, with onReceive choosing the handling by action. A
 * registration broadcast stores the registration id and rebuilds the DEVICE_INFO JSON when the
 * token changes. A custom message is shown as a local notification that opens
 * CommonPushWebViewActivity. A tapped JPush notification opens that same activity directly.
 * Notifications go through buildNotification, which uses a NotificationChannel builder on Oreo and
 * above and NotificationCompat below it. formatExtras only renders the extras for the debug log.
 */
package com.cytevia.oocllite.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.util.PreferenceHelper;
import com.cytevia.oocllite.model.entity.PushInformation;
import com.cytevia.oocllite.view.CommonPushWebViewActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Chooses the builder by API level. Only the Oreo path creates the channel, because the
     * platform builder on API 26 and above needs a channel id.
     */
    private Notification buildNotification(Context context, NotificationManager nm, Bitmap largeIcon, String msgContent, PendingIntent pendingIntent){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            return buildOreoNotification(context,nm,largeIcon,msgContent,pendingIntent);
        }
        else{
            return buildLegacyNotification(context,largeIcon,msgContent,pendingIntent);
        }
    }
    /**
     * Reads each known key with its typed getter and every other key as a string. An EXTRA value
     * holding JSON is expanded into one line per JSON key, so {"a":"1","b":"2"} gives
     * "key:cn.jpush.android.EXTRA, value: [a - 1]" and then the line for b. An empty EXTRA is
     * logged and skipped, and malformed JSON is logged while the loop carries on.
     */
    private static String formatExtras(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                stringBuilder.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                stringBuilder.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        stringBuilder.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }
            } else {
                stringBuilder.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Gson maps the EXTRA JSON to PushInformation, and its url and title become the extras the
     * activity reads. The MESSAGE text becomes the body of the notification.
     */
    private void showPushNotification(Context context, Bundle bundle) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.oocl);
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String subMessage = bundle.getString("cn.jpush.android.EXTRA");
        Gson parser = new Gson();
        PushInformation pushInformation = parser.fromJson(subMessage,PushInformation.class);
        Bundle extras = new Bundle();
        extras.putString("url",pushInformation.getUrl());
        extras.putString("title",pushInformation.getTitle());
        Intent intent = new Intent(context, CommonPushWebViewActivity.class);
        intent.putExtras(extras);
        // FLAG_IMMUTABLE is used only from API 23, where the constant exists. Older versions pass
        // no flags.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The current time is cast to int, keeping its low 32 bits. This one value serves as both
        // the PendingIntent request code and the notification id, so each message gets its own
        // notification and its own intent instead of replacing the previous one.
        int notifyId = (int)System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, pendingFlags);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = buildNotification(context,nm,bitmap,message,pendingIntent);
        // Assigning the field replaces any flags already set, leaving only auto-cancel so that a
        // tap removes the notification. The defaults add the system sound.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.defaults = Notification.DEFAULT_SOUND;
        nm.notify(notifyId, notify);
    }

    /**
     * Runs before every Oreo notification is built. The channel id must match the id given to
     * Notification.Builder in buildOreoNotification.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.O)
    public void ensureNotificationChannel(NotificationManager nm) {
        String channelId = "com.cytevia.oocllite";
        String channelName = "com.cytevia.oocllite";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setBypassDnd(true);
        // The first value is the delay before vibration starts. After that the values alternate
        // between on and off durations, in milliseconds.
        mChannel.setVibrationPattern(new long[] { 100, 100, 200 });
        nm.createNotificationChannel(mChannel);
    }

    /**
     * The pre-Oreo builder takes no channel. Below Lollipop it sets a ticker; from Lollipop on it
     * sets a high-priority full-screen intent. Both cases share the title, the big-text style and
     * the icons.
     */
    public Notification buildLegacyNotification(Context context, Bitmap largeIcon, String msgContent, PendingIntent pendingIntent)
    {
        NotificationCompat.Builder builder = new
                NotificationCompat.Builder(context);
        builder.setContentTitle("Notify");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setTicker(msgContent);
        }else
        {
            builder.setFullScreenIntent(pendingIntent, true);
        }
        builder.setContentText(msgContent);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.oocl);
        builder.setStyle(new
                NotificationCompat.BigTextStyle().setBigContentTitle("Notify")
                .setSummaryText("Example App Notification").bigText(msgContent));
        builder.setLargeIcon(largeIcon);
        return builder.build();
    }

    /**
     * Uses the same content as buildLegacyNotification, but through the platform builder bound to
     * the app channel. When buildNotification calls it, the SDK is at least O, so the full-screen
     * intent branch runs.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification buildOreoNotification(Context context, NotificationManager nm,Bitmap largeIcon, String msgContent, PendingIntent pendingIntent){
        ensureNotificationChannel(nm);
        Notification.Builder builder = new
                Notification.Builder(context,"com.cytevia.oocllite");
        builder.setContentTitle("Notify");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setTicker(msgContent);
        }else
        {
            builder.setFullScreenIntent(pendingIntent,true);
        }
        builder.setContentText(msgContent);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.oocl);
        builder.setStyle(new
                Notification.BigTextStyle().setBigContentTitle("Notify")
                .setSummaryText("Example App Notification").bigText(msgContent));
        builder.setLargeIcon(largeIcon);

        return builder.build();
    }

    /**
     * Builds the formatted extras for the debug log first, then compares the action against each
     * JPush action in turn. Unknown actions are only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush","[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d("JPush","[MyReceiver] 接收Registration Id : " + regId);
            // The id is stored under Preference_JPush_Registration_ID every time, whether or not
            // it has changed.
            PreferenceHelper.getInstance().putString("Preference_JPush_Registration_ID", regId);
            // The empty default means a missing or unparsable DEVICE_INFO counts as a changed
            // token. In that case DEVICE_INFO is written with an empty oldDeviceToken.
            String oldDeviceToken = "";
            String oldDeviceInfo = PreferenceHelper.getInstance().getString("DEVICE_INFO");
            if(oldDeviceInfo != null){
                try {
                    oldDeviceToken = new JSONObject(oldDeviceInfo).getString("deviceToken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // For example, a stored deviceToken "A" and a new id "B" produce DEVICE_INFO with
            // deviceToken "B" and oldDeviceToken "A". An equal id leaves DEVICE_INFO unchanged.
            if(!oldDeviceToken.equals(regId)){
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceModel = Build.MODEL;
                Log.d("MainActivity","deviceModel: " + deviceModel);
                String deviceInfo = "{\"deviceId\":\"" + androidId +"\",\"deviceToken\":\"" + regId + "\",\"oldDeviceToken\":\"" + oldDeviceToken + "\",\"deviceModel\":\"" + deviceModel +"\"}";
                PreferenceHelper.getInstance().putString("DEVICE_INFO", deviceInfo);
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush","[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // A custom message shows no notification by itself, so one is built locally from the
            // bundle.
            showPushNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush","[MyReceiver] 接收到推送下来的通知");
            // The notification is already displayed by then, so this branch only logs its id.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d("JPush","[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush","[MyReceiver] 用户点击打开了通知");
            Intent webViewIntent = new Intent(context, CommonPushWebViewActivity.class);
            String title = bundle.getString("cn.jpush.android.ALERT");
            // The "{}" default lets the first parse succeed. The missing "payload" key then
            // throws, and url stays null.
            String jResp = bundle.getString("cn.jpush.android.EXTRA", "{}");
            String url = null;
            try {
                // The payload is a string holding JSON written with single quotes, which are
                // swapped for double quotes before the second parse. For example, {'url':'x'}
                // becomes {"url":"x"} and gives url "x".
                String resp = new JSONObject(jResp).getString("payload").replaceAll("'", "\"");
                url =  new JSONObject(resp).getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The incoming bundle is reused, so every JPush extra reaches the activity together
            // with url and the ALERT text as title.
            bundle.putString("url",url);
            bundle.putString("title",title);
            webViewIntent.putExtras(bundle);
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP reuses an
            // existing instance of the activity in that task and removes the activities above it.
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(webViewIntent);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush","[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // The state comes from the intent itself, with false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
