package com.lorreno.lcsdk.login;

/**
 * One server of the platform: its type ("p2p", "pss"), host and port.
 */
public class ServerInfo {
    public String host;
    public String type;
    public int port;
}
