/*
 * Stand-in for the JPush Android client (not served by any registry; no push server here). init
 * registers the device: it keeps one registration id per installation, starts the app's push
 * service and broadcasts cn.jpush.android.intent.REGISTRATION with the id to the app's receivers.
 * Alias, tag and mobile number operations are kept on the device, and each result (error code 0,
 * or ERROR_NOT_REGISTERED before init, ERROR_INVALID_ARGUMENT for an empty value) is broadcast to
 * the app's JPushMessageReceiver with cn.jpush.android.intent.RECEIVE_MESSAGE.
 */
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String ACTION_SERVICE = "cn.jpush.android.intent.SERVICE_ARCHITECTURE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.OPERATION_RESULT";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_TAGS = "tags";
    public static final String OPERATION_CHECK_TAG = "check_tag";
    public static final String OPERATION_MOBILE_NUMBER = "mobile_number";
    public static final int ERROR_NOT_REGISTERED = 6001;
    public static final int ERROR_INVALID_ARGUMENT = 6002;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android.stub", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        String registrationId = prefs(context).getString("registration_id", null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("registration_id", registrationId).apply();
        }
        Intent service = new Intent(ACTION_SERVICE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(service, 0)) {
            context.startService(new Intent(service).setComponent(
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)));
        }
        context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushMessage message = newMessage(context, sequence, !TextUtils.isEmpty(alias));
        message.alias = alias;
        if (message.errorCode == 0) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        deliver(context, OPERATION_ALIAS, message);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushMessage message = newMessage(context, sequence, tags != null && !tags.isEmpty());
        message.tags = tags == null ? null : new HashSet<>(tags);
        if (message.errorCode == 0) {
            prefs(context).edit().putStringSet("tags", message.tags).apply();
        }
        deliver(context, OPERATION_TAGS, message);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        JPushMessage message = newMessage(context, sequence, !TextUtils.isEmpty(tag));
        message.checkTag = tag;
        message.tagCheckStateResult = message.errorCode == 0
                && prefs(context).getStringSet("tags", new HashSet<String>()).contains(tag);
        deliver(context, OPERATION_CHECK_TAG, message);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        JPushMessage message = newMessage(context, sequence, !TextUtils.isEmpty(mobileNumber));
        message.mobileNumber = mobileNumber;
        if (message.errorCode == 0) {
            prefs(context).edit().putString("mobile_number", mobileNumber).apply();
        }
        deliver(context, OPERATION_MOBILE_NUMBER, message);
    }

    private static JPushMessage newMessage(Context context, int sequence, boolean valid) {
        JPushMessage message = new JPushMessage();
        message.sequence = sequence;
        if (prefs(context).getString("registration_id", null) == null) {
            message.errorCode = ERROR_NOT_REGISTERED;
        } else if (!valid) {
            message.errorCode = ERROR_INVALID_ARGUMENT;
        }
        return message;
    }

    private static void deliver(Context context, String operation, JPushMessage message) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, operation).putExtra(EXTRA_MESSAGE, message));
    }
}
