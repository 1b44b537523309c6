package com.lorreno.common.HttpWsseClient;

/**
 * Stand-in for the native client of a device's own HTTP service through a local P2P port
 * (libnetsdk). No device is reachable over P2P here (the P2P stand-in gives no port), so every
 * call answers that the device can't be reached.
 */
public class ClientInterface {
    private static String unreachable(int port) {
        return "{\"code\":-1,\"msg\":\"device not reachable (port " + port + ")\"}";
    }

    public static String upgradeDevice(String url, int port, boolean tls, String deviceSn, String userName, String password) {
        return unreachable(port);
    }

    public static String queryUpgradeProcess(String url, int port, boolean tls, String deviceSn, String userName, String password) {
        return unreachable(port);
    }
}
