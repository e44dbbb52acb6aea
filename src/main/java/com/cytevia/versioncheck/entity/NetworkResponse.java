/*
 * Thin wrapper for a version answer that exposes only its data field, read-only.
 */
package com.cytevia.versioncheck.entity;

/**
 * The version server's answer: its data is the VersionMsg, null when the answer has none.
 */
public class NetworkResponse {
    private VersionMsg data;

    public VersionMsg getData() {
        return data;
    }
}
