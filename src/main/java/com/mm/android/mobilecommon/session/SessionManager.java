package com.mm.android.mobilecommon.session;

/** The session token that the player signs its stream requests with. */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile String token;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
