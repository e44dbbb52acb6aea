/*
 * Plain holder of a device's agreement state: an int indicator, an entry type and the device id,
 * each with a getter and a setter.
 */
package com.cytevia.oocllite.model.entity;

public class Agreement {

    /**
     * A primitive int, so it reads 0 until set.
     */
    private int agreeIndicator;
    private String entryType;
    private String deviceId;

    public int getAgreeIndicator() {
        return agreeIndicator;
    }

    public void setAgreeIndicator(int agreeIndicator) {
        this.agreeIndicator = agreeIndicator;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
