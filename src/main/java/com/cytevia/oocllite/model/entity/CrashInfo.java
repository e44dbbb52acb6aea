/*
 * Plain holder of two strings, a module name and an error message, each null until its setter
 * runs.
 */
package com.cytevia.oocllite.model.entity;

/**
 * The module that crashed and the crash's message.
 */
public class CrashInfo {
    private String moduleName;
    private String errorMessage;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
