package com.lorreno.common.login;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the P2P layer's device manager (libnetsdk): the devices it was told of, none of
 * them reachable over P2P.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private int logLevel;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void addDevice(String sn) {
        devices.add(sn);
    }

    public void delDevice(String sn) {
        devices.remove(sn);
    }

    public void delAllDevices() {
        devices.clear();
    }

    public boolean isKnown(String sn) {
        return devices.contains(sn);
    }

    /** 11 (not reachable) for a known device, 0 otherwise. */
    public int getErrNo(String sn) {
        return isKnown(sn) ? 11 : 0;
    }

    /** -1: no P2P link. */
    public int getP2PLinkType(String sn) {
        return -1;
    }

    /** The local port of a device's upgrade service over P2P: 0, as no device is reachable. */
    public int getUpgradePort(String sn, int remotePort, int timeout) {
        return 0;
    }
}
