package com.mm.android.mobilecommon.utils;

/**
 * Writes each change of the phone's network to the log.
 */
public class ConnectionLogger {

    public static void log(boolean connected, String lastType, String newType) {
        LogUtils.info("Connection", (connected ? "connected: " : "disconnected: ") + lastType + " -> " + newType);
    }
}
