/*
 * One-method listener that is handed an already parsed JSON object.
 */
package com.cytevia.javascriptbridgeapis.callback;

import org.json.JSONObject;

/**
 * Receives a page's message as JSON (JSBADownload "download").
 */
public interface MessageCallback {
    void onMessage(JSONObject message);
}
