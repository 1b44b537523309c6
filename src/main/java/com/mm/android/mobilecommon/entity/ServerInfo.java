/*
 * Plain settable holder for one server entry: a type string, an ip and port, and the two P2P
 * strings p2pAK and p2pSK. Every field starts as null, or as 0 for the port, until its setter
 * runs. Nothing here checks or relates the values.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * One of the platform's servers (P2P, PSS, alarm push): its type, address and P2P app key.
 */
public class ServerInfo implements Serializable {
    private String type;
    private String ip;
    /**
     * Kept as an int, so a port that was never set reads as 0 rather than as missing.
     */
    private int port;
    private String p2pAK;
    private String p2pSK;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getP2pAK() {
        return p2pAK;
    }

    public void setP2pAK(String p2pAK) {
        this.p2pAK = p2pAK;
    }

    public String getP2pSK() {
        return p2pSK;
    }

    public void setP2pSK(String p2pSK) {
        this.p2pSK = p2pSK;
    }
}
