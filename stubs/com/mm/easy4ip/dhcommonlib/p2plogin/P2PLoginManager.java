/*
 * Stand-in for the maker's P2P login library (com.mm.easy4ip.dhcommonlib), which is not published
 * and drives a native P2P client. It keeps the P2P server and login it is given and whether the
 * link is up: connect() brings it up once a login is set, disconnect() takes it down.
 */
package com.mm.easy4ip.dhcommonlib.p2plogin;

public class P2PLoginManager {
    private static final P2PLoginManager INSTANCE = new P2PLoginManager();
    private String server;
    private String loginName;
    private boolean connected;

    public static P2PLoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String ip, int port, String loginName, String password) {
        this.server = ip + ":" + port;
        this.loginName = loginName;
        connect();
    }

    public synchronized void connect() {
        connected = server != null && loginName != null;
    }

    public synchronized void disconnect() {
        connected = false;
    }
}
