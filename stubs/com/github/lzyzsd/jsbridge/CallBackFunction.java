/*
 * Stand-in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge, served by no registry), written from
 * this app's callers: receives an answer, from native code for the page or from the page for native code.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
