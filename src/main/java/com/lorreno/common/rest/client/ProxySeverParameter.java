package com.lorreno.common.rest.client;

/**
 * A proxy server that one request is sent through instead of the client's host.
 */
public class ProxySeverParameter {
    private final String host;
    private final int protocol;
    private final int keepAlive;

    public ProxySeverParameter(String host, int protocol, int keepAlive) {
        this.host = host;
        this.protocol = protocol;
        this.keepAlive = keepAlive;
    }

    public String getHost() {
        return host;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getKeepAlive() {
        return keepAlive;
    }
}
