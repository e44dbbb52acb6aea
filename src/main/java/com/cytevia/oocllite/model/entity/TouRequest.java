/*
 * Bundles a user object with three string codes into one request value. The constructor sets all
 * four at once, and setters can change them afterwards. toString renders every field for logging,
 * quoting the three strings and leaving the user part to that object's own toString.
 */
package com.cytevia.oocllite.model.entity;

public class TouRequest {

    private TouRequestUser user;
    private String touCode;
    private String touVersion;
    private String appCode;

    /**
     * Stores the arguments exactly as given, with no null checks. No no-argument constructor is
     * declared, so every instance must be created with all four values up front.
     */
    public TouRequest(TouRequestUser user, String touCode, String touVersion, String appCode) {
        this.user = user;
        this.touCode = touCode;
        this.touVersion = touVersion;
        this.appCode = appCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getTouCode() {
        return touCode;
    }

    public String getTouVersion() {
        return touVersion;
    }

    public TouRequestUser getUser() {
        return user;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setTouCode(String touCode) {
        this.touCode = touCode;
    }

    public void setTouVersion(String touVersion) {
        this.touVersion = touVersion;
    }

    public void setUser(TouRequestUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // A null field prints as the word null, so a null touCode appears as touCode='null' and a
        // null user as user=null.
        return "TouRequest{" +
                "user=" + user +
                ", touCode='" + touCode + '\'' +
                ", touVersion='" + touVersion + '\'' +
                ", appCode='" + appCode + '\'' +
                '}';
    }
}
