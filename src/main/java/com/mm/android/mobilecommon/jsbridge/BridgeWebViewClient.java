package com.mm.android.mobilecommon.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web client of a BridgeWebView: puts the page's side of the bridge into each loaded page.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectPageBridge();
    }
}
