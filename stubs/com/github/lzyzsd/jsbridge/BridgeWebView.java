/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge, served by no registry), written from
 * this app's callers: only the members the app calls, plus the message path they need.
 *
 * Page to native: the page script (see BridgeWebViewClient) calls the JavaScript interface
 * "JsBridgeNative".postMessage(json). Native to page: WebViewJavascriptBridge._receive(json) is evaluated
 * in the page. A message is {"handlerName", "data", "callbackId"}; an answer is {"responseId", "responseData"}.
 * Messages for the page wait while a page loads, until BridgeWebViewClient has injected the page script.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    static final String INTERFACE_NAME = "JsBridgeNative";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> waitingMessages = new ArrayList<>();
    private long lastCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        Map<String, String> message = new HashMap<>();
        message.put("handlerName", handlerName);
        if (data != null) {
            message.put("data", data);
        }
        if (responseCallback != null) {
            String callbackId = "native_" + (++lastCallbackId);
            responseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        sendToPage(new JSONObject(message));
    }

    /** The page's way in (JavaScript interface, called on a WebView thread): one message or answer as JSON. */
    @JavascriptInterface
    public void postMessage(final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receive(json);
            }
        });
    }

    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "malformed message ignored: " + json);
            return;
        }
        if (message.has("responseId")) {
            CallBackFunction callback = responseCallbacks.remove(message.optString("responseId"));
            if (callback != null) {
                callback.onCallBack(message.optString("responseData"));
            }
            return;
        }
        String handlerName = message.optString("handlerName");
        BridgeHandler handler = handlers.get(handlerName);
        // An unknown handler name is logged and dropped, and so is a message with no handlerName;
        // the real JsBridge passes the latter to the handler set with setDefaultHandler.
        if (handler == null) {
            Log.w(TAG, "no handler registered for " + handlerName);
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        handler.handler(message.optString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId != null) {
                    Map<String, String> response = new HashMap<>();
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                    sendToPage(new JSONObject(response));
                }
            }
        });
    }

    private void sendToPage(JSONObject message) {
        if (waitingMessages != null) {
            waitingMessages.add(message.toString());
        } else {
            deliver(message.toString());
        }
    }

    private void deliver(String message) {
        evaluateJavascript("WebViewJavascriptBridge._receive(" + message + ");", null);
    }

    /** A page starts loading: hold messages for it until its bridge script is in. */
    void holdMessages() {
        if (waitingMessages == null) {
            waitingMessages = new ArrayList<>();
        }
    }

    /** The bridge script is in the page: deliver what waited. */
    void releaseMessages() {
        List<String> waiting = waitingMessages;
        waitingMessages = null;
        if (waiting != null) {
            for (String message : waiting) {
                deliver(message);
            }
        }
    }
}
