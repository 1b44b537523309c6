package com.mm.android.mobilecommon.entity.webview;

/**
 * A page that a web page asks to open in the browser.
 */
public class JumpBrowserBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
