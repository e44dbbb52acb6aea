/*
 * Only versionCode has a setter, so it is the one field code can change after the object is
 * filled; the others are read-only here.
 */
package com.cytevia.oocllite.model.entity;

/**
 * A web module: its server id, name, package file name, version and the md5 of its package.
 */
public class BaseModuleInfo {
    /**
     * Primitive, so 0 when the source gives no id.
     */
    private int moduleId;
    private String moduleName;
    private String moduleFileName;
    /**
     * Kept as a string, not a number.
     */
    private String versionCode;
    private String md5;

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleFileName() {
        return moduleFileName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getMd5() {
        return md5;
    }
}
