/*
 * Wraps one bridge web view and turns each app-side event into a callHandler call with a fixed
 * handler name. The page must register handlers under exactly these names.
 */
package com.mm.android.easy4ipbridgemodule.web;

import com.mm.android.mobilecommon.jsbridge.BridgeWebView;

/**
 * Tells a web page what happened on the app's side, through the page's bridge handlers.
 */
public class WebBridgeHandler {
    private final BridgeWebView webView;

    private WebBridgeHandler(BridgeWebView webView) {
        this.webView = webView;
    }

    public static WebBridgeHandler create(BridgeWebView webView) {
        return new WebBridgeHandler(webView);
    }

    private void notifyPage(String name, String data) {
        // With no web view, the event is dropped without error.
        if (webView != null) {
            webView.callHandler(name, data);
        }
    }

    public void onTitleRightClick() {
        notifyPage("onTitleRightClick", "");
    }

    public void onResume() {
        notifyPage("onResume", "");
    }

    public void notifyActivityResult(String param) {
        // A null result is sent as an empty string, the same data that the events without a
        // payload send.
        notifyPage("onActivityResult", param == null ? "" : param);
    }

    public void onContactsPicked(String json) {
        notifyPage("onContactsPicked", json);
    }

    public void onFriendAddResult() {
        notifyPage("friendAddResult", "");
    }

    public void onFriendAddRequest() {
        notifyPage("friendAddRequest", "");
    }

    public void onScanCodeResult(String base64Result) {
        notifyPage("scanCodeResult", base64Result);
    }
}
