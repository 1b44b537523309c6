package com.mm.android.mobilecommon.entity.user;

/**
 * What a login gets from the cloud: the user's name there, the token that signs the session's
 * calls, and the session id.
 */
public class UniLoginInfo {
    private String username;
    private String token;
    private String sessionId;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }
}
