/*
 * Stand-in for JsBridge's BridgeWebViewClient (com.github.lzyzsd.jsbridge, served by no registry), written
 * from this app's callers: when a page has loaded it injects the page side of the bridge, then lets the
 * BridgeWebView deliver the messages that waited. The page script offers
 * WebViewJavascriptBridge.registerHandler(name, function (data, respond))
 * and WebViewJavascriptBridge.callHandler(name, data, function (answer)), and fires the document event
 * "WebViewJavascriptBridgeReady". Data that is no string travels as JSON text.
 */
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Unlike the library's client, this one overrides no URL loading: page messages reach native code
 * through the JavaScript interface named by BridgeWebView.INTERFACE_NAME, not through intercepted
 * bridge URLs.
 */
public class BridgeWebViewClient extends WebViewClient {
    static final String PAGE_SCRIPT = "(function () {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var handlers = {}, callbacks = {}, lastId = 0;"
            + "function text(d) { return d == null || typeof d == 'string' ? d : JSON.stringify(d); }"
            + "function post(m) { " + BridgeWebView.INTERFACE_NAME + ".postMessage(JSON.stringify(m)); }"
            + "window.WebViewJavascriptBridge = {"
            + " registerHandler: function (name, handler) { handlers[name] = handler; },"
            + " callHandler: function (name, data, callback) {"
            + "  var m = {handlerName: name, data: text(data)};"
            + "  if (callback) { m.callbackId = 'js_' + (++lastId); callbacks[m.callbackId] = callback; }"
            + "  post(m); },"
            + " _receive: function (m) {"
            + "  if (m.responseId) { var c = callbacks[m.responseId]; delete callbacks[m.responseId];"
            + "   if (c) c(m.responseData); return; }"
            + "  var h = handlers[m.handlerName]; if (!h) return;"
            + "  h(m.data, function (answer) {"
            + "   if (m.callbackId) post({responseId: m.callbackId, responseData: text(answer)}); }); } };"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.holdMessages();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(PAGE_SCRIPT, null);
        webView.releaseMessages();
    }
}
