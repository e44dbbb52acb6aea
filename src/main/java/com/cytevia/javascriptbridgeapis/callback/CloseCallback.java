/*
 * One-method listener interface with no arguments and no result.
 */
package com.cytevia.javascriptbridgeapis.callback;

/**
 * Called when the page answers that the app should exit (JSBALifeCycle "isExitApp").
 */
public interface CloseCallback {
    void close();
}
