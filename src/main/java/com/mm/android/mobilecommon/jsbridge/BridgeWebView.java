package com.mm.android.mobilecommon.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that its pages talk to through a bridge. The page calls
 * WebViewJavascriptBridge.callHandler(name, data, callback): the handler registered here under
 * that name runs on the main thread and its answer goes to the page's callback. The app calls the
 * page's handlers (registerHandler on the page) with callHandler. BridgeWebViewClient puts the
 * page's side of the bridge into each page that finishes loading.
 */
public class BridgeWebView extends WebView {
    private static final String NATIVE_OBJECT = "LCBridgeNative";
    private static final String PAGE_BRIDGE = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},handlers={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){var id=null;if(callback){id='cb_'+(++seq);callbacks[id]=callback;}"
            + NATIVE_OBJECT + ".send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "registerHandler:function(name,handler){handlers[name]=handler;},"
            + "_handleResponse:function(id,data){var callback=callbacks[id];delete callbacks[id];if(callback)callback(data);},"
            + "_handleMessageFromNative:function(name,data){var handler=handlers[name];if(handler)handler(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeChannel(), NATIVE_OBJECT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void register(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void unregister(String name) {
        handlers.remove(name);
    }

    /** Calls the page's handler registered under name. */
    public void callHandler(String name, String data) {
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(name) + "," + JSONObject.quote(data) + ")", null);
    }

    void injectPageBridge() {
        evaluateJavascript(PAGE_BRIDGE, null);
    }

    private void dispatch(String name, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        handler.handle(data, new ResponseCallback() {
            @Override
            public void respond(String response) {
                if (callbackId != null) {
                    evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleResponse("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(response) + ")", null);
                }
            }
        });
    }

    /** What the page reaches as LCBridgeNative; pages call it off the main thread. */
    private class NativeChannel {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, callbackId);
                }
            });
        }
    }
}
