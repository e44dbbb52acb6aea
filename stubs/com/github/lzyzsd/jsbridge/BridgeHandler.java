/*
 * Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge, served by no registry), written from
 * this app's callers: a native handler that a page calls by name, with the page's data and a function
 * whose answer goes back to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
