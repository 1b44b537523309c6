/*
 * Part of the stand-in for the device SDK (com.company.NetSDK, a native library that is not
 * published): one simulated device on the LAN. Tests and the start put devices on the simulated LAN
 * through SimulatedLan.add; INetSDK answers searches, logins and commands from their state. The
 * device keeps its own log of what it was asked to do, which is what log download and collection
 * return.
 */
package com.company.NetSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimulatedDevice {
    /** dwUnLoginFuncMask bit: the device's log can be fetched */
    public static final int FUNC_LOG = 0x1;

    public final String serialNo;
    public String ip;
    public int port = 37777;
    public String mac;
    public String detailType = "IPC-SIM";
    public String userName = "admin";
    /** null while the device is not initialised */
    public String password;
    /** the phone that password-reset codes are texted to, or null */
    public String reservedPhone;
    /** the last code texted to the reserved phone */
    public String securityCode;
    public int channels = 1;
    public boolean ptz;
    /** false: the device refuses the high-security login and only takes the compatible one */
    public boolean highSecurity = true;
    public boolean resettable = true;
    public int unLoginFuncMask = FUNC_LOG;
    /** device clock = phone clock + clockOffset (ms) */
    public long clockOffset;
    /** config JSON text by command name ("NTP", ...) */
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    public final List<NET_RECORDFILE_INFO> records = new ArrayList<>();
    /** the WLANs the device sees, by SSID with their strength */
    public final Map<String, Integer> visibleWlans = new LinkedHashMap<>();
    public String wlanSsid;
    public String wlanPassword;
    public String lastPtzCommand;
    final List<String> log = new ArrayList<>();
    int failedLogins;
    int collectFrom = -1;

    public SimulatedDevice(String serialNo, String ip) {
        this.serialNo = serialNo;
        this.ip = ip;
        this.mac = String.format("3c:ef:8c:%02x:%02x:%02x", serialNo.hashCode() & 0xff, (serialNo.hashCode() >> 8) & 0xff, ip.hashCode() & 0xff);
        configs.put("NTP", "{\"bEnable\":false,\"emTimeZoneType\":0,\"szTimeZoneDesc\":\"GMT+00:00\"}");
        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < 18; row++) {
            rows.append(row == 0 ? "" : ",").append(java.util.Arrays.toString(new byte[22]).replace(" ", ""));
        }
        configs.put("MotionDetect", "{\"abDetectRegion\":false,\"nMotionRow\":18,\"nMotionCol\":22,\"byRegion\":[" + rows + "]}");
    }

    public Date clock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    /** Adds a record of the given channel and stream (1 main, 2 sub) between two phone times. */
    public SimulatedDevice addRecord(int channel, int streamType, long startMillis, long endMillis, int type) {
        NET_RECORDFILE_INFO record = new NET_RECORDFILE_INFO();
        record.ch = channel;
        record.nStreamType = streamType;
        record.nRecordFileType = type;
        record.starttime = INetSDK.toNetTime(startMillis);
        record.endtime = INetSDK.toNetTime(endMillis);
        record.size = (int) ((endMillis - startMillis) / 1000) * 64;
        INetSDK.put(record.filename, "/mnt/sd/" + record.starttime.toString().replace(' ', '/') + ".dav");
        synchronized (records) {
            records.add(record);
        }
        return this;
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String event) {
        synchronized (log) {
            log.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(clock()) + " " + event);
        }
    }
}
