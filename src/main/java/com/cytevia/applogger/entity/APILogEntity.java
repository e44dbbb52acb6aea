/*
 * Holds one API call record as eighteen String fields, with a getter and setter for each, a full
 * constructor and an empty one. Nothing is parsed or checked: times, the HTTP code, the offset and
 * the payload size are all kept as raw text. A null passes unchanged through every setter and
 * constructor argument.
 */
package com.cytevia.applogger.entity;

public class APILogEntity {

    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly without going through the accessors.
     */
    String appName;
    String userId;
    String api;
    /**
     * Start and end times are plain strings; no order between them is enforced, and nothing here
     * computes a duration from them.
     */
    String startTime;
    String endTime;
    String telecom;
    String guid;
    String deviceModel;
    String networkType;
    String timeZone;
    String appVersion;
    /**
     * Kept as text, so compare it with equals rather than as a number; a value such as "200" stays
     * the string "200".
     */
    String httpCode;
    String payload;
    String userName;
    /**
     * Stored apart from timeZone; the class never checks that the two describe the same zone.
     */
    String timeZoneOffset;
    /**
     * Set on its own: setPayload never updates this, so the two agree only if the caller keeps
     * them in step.
     */
    String payloadSize;
    String deviceUUID;
    String sessionId;

    public String getApi() {
        return api;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGuid() {
        return guid;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPayload() {
        return payload;
    }

    public String getPayloadSize() {
        return payloadSize;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTelecom() {
        return telecom;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHttpCode(String httpCode) {
        this.httpCode = httpCode;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPayloadSize(String payloadSize) {
        this.payloadSize = payloadSize;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTelecom(String telecom) {
        this.telecom = telecom;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Arguments are assigned in the order the fields are declared. All eighteen are String, so
     * swapping two arguments still compiles and silently stores each value in the wrong field.
     */
    public APILogEntity(String appName, String userId, String api, String startTime, String endTime, String telecom,
                        String guid, String deviceModel, String networkType, String timeZone, String appVersion,
                        String httpCode, String payload, String userName, String timeZoneOffset, String payloadSize,
                        String deviceUUID, String sessionId) {
        this.appName = appName;
        this.userId = userId;
        this.api = api;
        this.startTime = startTime;
        this.endTime = endTime;
        this.telecom = telecom;
        this.guid = guid;
        this.deviceModel = deviceModel;
        this.networkType = networkType;
        this.timeZone = timeZone;
        this.appVersion = appVersion;
        this.httpCode = httpCode;
        this.payload = payload;
        this.userName = userName;
        this.timeZoneOffset = timeZoneOffset;
        this.payloadSize = payloadSize;
        this.deviceUUID = deviceUUID;
        this.sessionId = sessionId;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public APILogEntity() {
    }
}
