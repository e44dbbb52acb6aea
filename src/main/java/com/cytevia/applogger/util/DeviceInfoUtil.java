/*
 * Fills a NativeLog.DeviceInfoBean with the deviceId stored through PrefsUtil, which is empty when
 * none was saved, plus the fixed OS name android and the release string from
 * Build.VERSION.RELEASE.
 */
package com.cytevia.applogger.util;

import android.content.Context;
import android.os.Build;

import com.cytevia.applogger.entity.NativeLog;

/**
 * 获取设备信息
 */
public class DeviceInfoUtil {
    public static NativeLog.DeviceInfoBean getDeviceInfo(Context context) {
        NativeLog.DeviceInfoBean deviceInfoBean = new NativeLog.DeviceInfoBean();
        deviceInfoBean.setDeviceId(PrefsUtil.getString(context,"deviceId"));
        deviceInfoBean.setDeviceOS(getDeviceOs());
        deviceInfoBean.setDeviceVer(getDeviceVersion());
        return deviceInfoBean;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceOs() {
        return "android";
    }
}
