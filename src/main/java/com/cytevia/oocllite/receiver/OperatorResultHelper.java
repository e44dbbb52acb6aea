/*
 * Each of four public entry points picks the value its operation reports and passes it, with the
 * message, to one shared handler, so all four log in the same shape. The context parameter is
 * accepted but never used. One lazily created instance is shared through a synchronized getter.
 */
package com.cytevia.oocllite.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Handles the results of the JPush alias, tag, tag check and mobile number operations that
 * MessageReceiver receives: a success is logged with its value, a failure with its error code.
 */
public class OperatorResultHelper {

    private static final String TAG = "JPush";

    private static OperatorResultHelper instance;

    public static synchronized OperatorResultHelper getInstance() {
        if (instance == null) {
            instance = new OperatorResultHelper();
        }
        return instance;
    }

    public void onAliasResult(Context context, JPushMessage jPushMessage) {
        handle("alias", jPushMessage.getAlias(), jPushMessage);
    }

    public void onTagResult(Context context, JPushMessage jPushMessage) {
        handle("tags", jPushMessage.getTags(), jPushMessage);
    }

    public void onCheckTagResult(Context context, JPushMessage jPushMessage) {
        // Folds the checked tag and its bound state into one value, e.g. "vip bound: true".
        handle("check tag", jPushMessage.getCheckTag() + " bound: " + jPushMessage.getTagCheckStateResult(), jPushMessage);
    }

    public void onMobileNumberResult(Context context, JPushMessage jPushMessage) {
        handle("mobile number", jPushMessage.getMobileNumber(), jPushMessage);
    }

    private void handle(String operation, Object value, JPushMessage jPushMessage) {
        // An error code of 0 means success; any other code is logged as a failure, without the
        // value but with the operation's sequence number.
        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, operation + " operation " + jPushMessage.getSequence() + " succeeded: " + value);
        } else {
            Log.e(TAG, operation + " operation " + jPushMessage.getSequence() + " failed, error code " + jPushMessage.getErrorCode());
        }
    }
}
