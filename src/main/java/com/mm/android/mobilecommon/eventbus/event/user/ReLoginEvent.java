package com.mm.android.mobilecommon.eventbus.event.user;

/**
 * The user has to log in again.
 */
public class ReLoginEvent {
}
