package com.mm.android.mobilecommon.eventbus.event.user;

/**
 * Asks the main screen to open the login screen.
 */
public class GotoLoginEvent {
}
