package com.mm.android.mobilecommon.eventbus.event;

/** Whether the "playing over mobile data" tip is up, shared by the play screens. */
public class MobileNetworkEvent {
    public static boolean tipShowing;
}
