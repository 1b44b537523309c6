package com.lc.lib.dispatch.bean;

/**
 * An action URL taken apart: the protocol it names and its query string.
 */
public class UriBean {
    private final String url;
    private final String protocol;
    private final String params;

    public UriBean(String url, String protocol, String params) {
        this.url = url;
        this.protocol = protocol;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getParams() {
        return params;
    }
}
