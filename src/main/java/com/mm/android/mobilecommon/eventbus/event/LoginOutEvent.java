package com.mm.android.mobilecommon.eventbus.event;

/**
 * The session ended from outside (logged in elsewhere, token refused): code -2 logs out quietly,
 * -1 carries its own message (encoded), any other code is an error code to show.
 */
public class LoginOutEvent {
    private final int code;
    private final String message;

    public LoginOutEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
