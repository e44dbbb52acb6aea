/*
 * Plain getter-and-setter holder that nests a DeviceInfoBean beside the user id and app version,
 * so the three device fields travel together as one sub-object of the entry. No field has a
 * default; each stays null until its setter runs, and the device part is null until setDeviceInfo
 * is called.
 */
package com.cytevia.applogger.entity;

/**
 * User and device info that AppLogger adds to each log entry.
 */
public class NativeLog {

    private String userId;
    private String appVer;
    private DeviceInfoBean deviceInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public DeviceInfoBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Static nested holder, so it can be created without a NativeLog and attached afterwards with
     * setDeviceInfo.
     */
    public static class DeviceInfoBean {

        private String deviceId;
        private String deviceOS;
        private String deviceVer;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceOS() {
            return deviceOS;
        }

        public void setDeviceOS(String deviceOS) {
            this.deviceOS = deviceOS;
        }

        public String getDeviceVer() {
            return deviceVer;
        }

        public void setDeviceVer(String deviceVer) {
            this.deviceVer = deviceVer;
        }
    }
}
