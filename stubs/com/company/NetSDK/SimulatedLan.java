/*
 * Part of the stand-in for the device SDK (com.company.NetSDK, a native library that is not
 * published): the simulated LAN. It holds the devices that searches find and the open login
 * sessions. Tests put devices on it with SimulatedLan.add(new SimulatedDevice(sn, ip)) and take
 * them off with SimulatedLan.clear().
 */
package com.company.NetSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SimulatedLan {
    private static final List<SimulatedDevice> DEVICES = new CopyOnWriteArrayList<>();
    private static final Map<Long, SimulatedDevice> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(1000);

    public static SimulatedDevice add(SimulatedDevice device) {
        DEVICES.add(device);
        return device;
    }

    public static void clear() {
        DEVICES.clear();
        SESSIONS.clear();
    }

    public static List<SimulatedDevice> devices() {
        return new ArrayList<>(DEVICES);
    }

    /** Whether a login session to the device is open. */
    public static boolean isLoggedIn(SimulatedDevice device) {
        return SESSIONS.containsValue(device);
    }

    static SimulatedDevice at(String ip, int port) {
        for (SimulatedDevice device : DEVICES) {
            if (device.ip.equals(ip) && device.port == port) {
                return device;
            }
        }
        return null;
    }

    static SimulatedDevice byMac(String mac) {
        for (SimulatedDevice device : DEVICES) {
            if (device.mac.equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    static long nextHandle() {
        return HANDLES.incrementAndGet();
    }

    static long open(SimulatedDevice device) {
        long handle = nextHandle();
        SESSIONS.put(handle, device);
        return handle;
    }

    static SimulatedDevice session(long handle) {
        return SESSIONS.get(handle);
    }

    static SimulatedDevice close(long handle) {
        return SESSIONS.remove(handle);
    }
}
