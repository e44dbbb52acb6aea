/*
 * Read-only holder; success stays false unless the parsed answer sets it.
 */
package com.cytevia.applogger.entity;

/**
 * The upload server's answer, e.g. {"success": true}.
 */
public class Resp {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
