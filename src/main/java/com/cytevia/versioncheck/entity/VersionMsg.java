/*
 * Holds the data part of the version response, filled by Gson from JSON by field name.
 * UpdateChecker reads only forceUpdate, versionCode and versionURL. If forceUpdate is missing it
 * stays 0, which gives the optional dialog.
 */
package com.cytevia.versioncheck.entity;

public class VersionMsg {
    private int forceUpdate;
    private String installSource;
    private String platForm;
    /**
     * This is a dotted numeric string compared with the app's version name. A non-numeric segment
     * makes Integer.parseInt throw in compareVersions.
     */
    private String versionCode;
    private String versionURL;

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getInstallSource() {
        return installSource;
    }

    public String getPlatForm() {
        return platForm;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionURL() {
        return versionURL;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionURL(String versionURL) {
        this.versionURL = versionURL;
    }
}
