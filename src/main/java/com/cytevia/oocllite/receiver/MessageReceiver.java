/*
 * Receives the results of JPush alias, tag, tag-check and mobile-number operations. Each callback
 * hands the result to the OperatorResultHelper singleton and then to the JPushMessageReceiver
 * implementation.
 */
package com.cytevia.oocllite.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 自定义JPush message 接收器,处理tag/alias/手机号码操作的结果返回
 */
public class MessageReceiver extends JPushMessageReceiver {

    /**
     * The helper runs before super, so it handles the result ahead of the library's default
     * processing. The three callbacks below follow the same order.
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        OperatorResultHelper.getInstance().onAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        OperatorResultHelper.getInstance().onCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        OperatorResultHelper.getInstance().onMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        OperatorResultHelper.getInstance().onTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }
}
