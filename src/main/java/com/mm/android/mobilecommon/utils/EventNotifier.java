package com.mm.android.mobilecommon.utils;

import com.mm.android.mobilecommon.eventbus.event.LoginOutEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app that the session ended with an error code (e.g. a web page logged the account
 * out); the main screen shows it and goes back to the login.
 */
public class EventNotifier {
    public static void post(int code) {
        EventBus.getDefault().post(new LoginOutEvent(code, null));
    }
}
