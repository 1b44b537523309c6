/*
 * Stand-in for the device SDK's entry point (com.company.NetSDK.INetSDK, a native library that is
 * not published). Every call works on the simulated LAN (SimulatedLan, SimulatedDevice): searches
 * find the devices on it, logins check their accounts, commands change their state. Search replies
 * arrive on the calling thread, before StartSearchDevicesEx returns. A failed call returns
 * 0/false/-1 and GetLastError() gives its code on the same thread.
 */
package com.company.NetSDK;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class INetSDK {
    public static final int NET_NOERROR = 0;
    public static final int NET_NETWORK_ERROR = 0x80000000 | 2;
    public static final int NET_INVALID_HANDLE = 0x80000000 | 4;
    public static final int NET_ILLEGAL_PARAM = 0x80000000 | 7;
    public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000000 | 100;
    public static final int NET_LOGIN_ERROR_USER = 0x80000000 | 101;
    public static final int NET_LOGIN_ERROR_LOCKED = 0x80000000 | 104;
    public static final int NET_ERROR_NOT_INITIALIZED = 0x80000000 | 110;
    public static final int NET_ERROR_NOT_SUPPORTED = 0x80000000 | 111;
    public static final int NET_ERROR_SECURITY_CODE = 0x80000000 | 112;
    public static final int NET_ERROR_NO_LOG = 0x80000000 | 113;
    public static final int NET_ERROR_INITIALIZED = 0x80000000 | 114;
    public static final int NET_ERROR_CONTACT = 0x80000000 | 115;
    /** wrong passwords in a row that lock the account */
    public static final int MAX_FAILED_LOGINS = 5;

    private static final ThreadLocal<Integer> LAST_ERROR = ThreadLocal.withInitial(() -> NET_NOERROR);
    private static final Set<Long> SEARCHES = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    private static final Gson GSON = new Gson();

    public static int GetLastError() {
        return LAST_ERROR.get();
    }

    private static long fail(int code) {
        LAST_ERROR.set(code);
        return 0;
    }

    private static boolean ok() {
        LAST_ERROR.set(NET_NOERROR);
        return true;
    }

    // ---- search ----

    public static long StartSearchDevicesEx(NET_IN_STARTSERACH_DEVICE in, NET_OUT_STARTSERACH_DEVICE out) {
        if (in == null || in.cbSearchDevices == null || out == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        long handle = SimulatedLan.nextHandle();
        SEARCHES.add(handle);
        for (SimulatedDevice device : SimulatedLan.devices()) {
            DEVICE_NET_INFO_EX2 reply = new DEVICE_NET_INFO_EX2();
            describe(device, reply.stuDevInfo);
            in.cbSearchDevices.invoke(handle, reply);
        }
        ok();
        return handle;
    }

    public static boolean StopSearchDevices(long lSearchHandle) {
        return SEARCHES.remove(lSearchHandle) ? ok() : fail(NET_INVALID_HANDLE) != 0;
    }

    static void describe(SimulatedDevice device, DEVICE_NET_INFO_EX info) {
        put(info.szIP, device.ip);
        info.nPort = device.port;
        put(info.szMac, device.mac);
        put(info.szDetailType, device.detailType);
        put(info.szSerialNo, device.serialNo);
        put(info.szDeviceID, device.serialNo);
        info.byInitStatus = (byte) ((device.password != null ? 2 : 1) | (device.resettable ? 2 << 6 : 0));
        info.byPwdResetWay = (byte) (device.reservedPhone != null ? 1 : 0);
        info.dwUnLoginFuncMask = device.unLoginFuncMask;
    }

    // ---- login ----

    public static long LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY in, NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY out) {
        SimulatedDevice device = SimulatedLan.at(text(in.szIP), in.nPort);
        if (device != null && !device.highSecurity) {
            out.nError = -1;
            return fail(NET_ERROR_NOT_SUPPORTED);
        }
        long handle = login(text(in.szIP), in.nPort, text(in.szUserName), text(in.szPassword), out.stuDeviceInfo);
        out.nError = handle == 0 ? GetLastError() : 0;
        return handle;
    }

    /** The compatible login. The error also comes from GetLastError(): an Integer can't be written. */
    public static long LoginEx2(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword, int nSpecCap, Object pCapParam, NET_DEVICEINFO_Ex lpDeviceInfo, Integer error) {
        return login(pchDVRIP, wDVRPort, pchUserName, pchPassword, lpDeviceInfo);
    }

    private static long login(String ip, int port, String user, String password, NET_DEVICEINFO_Ex info) {
        SimulatedDevice device = SimulatedLan.at(ip, port);
        if (device == null) {
            return fail(NET_NETWORK_ERROR);
        }
        synchronized (device) {
            if (device.password == null) {
                return fail(NET_ERROR_NOT_INITIALIZED);
            }
            if (device.failedLogins >= MAX_FAILED_LOGINS) {
                return fail(NET_LOGIN_ERROR_LOCKED);
            }
            if (!device.userName.equals(user) || !device.password.equals(password)) {
                device.failedLogins++;
                device.log("login refused for " + user);
                return fail(device.failedLogins >= MAX_FAILED_LOGINS ? NET_LOGIN_ERROR_LOCKED
                        : device.userName.equals(user) ? NET_LOGIN_ERROR_PASSWORD : NET_LOGIN_ERROR_USER);
            }
            device.failedLogins = 0;
        }
        device.log("login " + user);
        info.nChanNum = device.channels;
        ok();
        return SimulatedLan.open(device);
    }

    public static boolean Logout(long lLoginID) {
        SimulatedDevice device = SimulatedLan.close(lLoginID);
        if (device == null) {
            return fail(NET_INVALID_HANDLE) != 0;
        }
        device.log("logout");
        return ok();
    }

    private static SimulatedDevice session(long lLoginID) {
        SimulatedDevice device = SimulatedLan.session(lLoginID);
        if (device == null) {
            fail(NET_INVALID_HANDLE);
        }
        return device;
    }

    // ---- queries and config ----

    public static boolean QueryProductionDefinition(long lLoginID, SDK_PRODUCTION_DEFNITION def, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        def.bPtz = device.ptz;
        return ok();
    }

    /** The device has one user, its admin account, holding every right. */
    public static boolean QueryUserInfoNew(long lLoginID, USER_MANAGE_INFO_NEW info, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        String[] names = {"Monitor", "Replay", "MPTZ"};
        info.rightList = new OPR_RIGHT_NEW[names.length];
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            info.rightList[i] = new OPR_RIGHT_NEW();
            info.rightList[i].dwID = ids[i] = i + 1;
            info.rightList[i].name = names[i].toCharArray();
        }
        USER_INFO_NEW admin = new USER_INFO_NEW();
        admin.name = device.userName.toCharArray();
        admin.rights = ids;
        info.userList = new USER_INFO_NEW[]{admin};
        return ok();
    }

    /** Writes the device's config for the command, as JSON text, into szOutBuffer. */
    public static boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer, int dwOutBufferSize, Integer error, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        String json = device.configs.get(szCommand);
        if (json == null) return fail(NET_ERROR_NOT_SUPPORTED) != 0;
        if (json.length() > Math.min(dwOutBufferSize, szOutBuffer.length)) return fail(NET_ILLEGAL_PARAM) != 0;
        java.util.Arrays.fill(szOutBuffer, '\0');
        json.getChars(0, json.length(), szOutBuffer, 0);
        return ok();
    }

    /** Fills pOutBuf's fields from config JSON text that GetNewDevConfig gave. */
    public static boolean ParseData(String szCommand, char[] szInBuffer, Object pOutBuf, Object pReserved) {
        try {
            Object parsed = GSON.fromJson(new String(szInBuffer).trim(), pOutBuf.getClass());
            for (Field field : pOutBuf.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(pOutBuf, field.get(parsed));
                }
            }
            return ok();
        } catch (RuntimeException | IllegalAccessException e) {
            return fail(NET_ILLEGAL_PARAM) != 0;
        }
    }

    /** Writes a config object as the JSON text that GetNewDevConfig gives into szOutBuffer. */
    public static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
        String json = GSON.toJson(lpInBuffer);
        if (json.length() > Math.min(dwOutBufferSize, szOutBuffer.length)) return fail(NET_ILLEGAL_PARAM) != 0;
        java.util.Arrays.fill(szOutBuffer, '\0');
        json.getChars(0, json.length(), szOutBuffer, 0);
        return ok();
    }

    /** Sets the device's config for a command it has, from JSON text that PacketData gave. */
    public static boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szInBuffer, int dwInBufferSize, Integer error, Integer restart, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        if (!device.configs.containsKey(szCommand)) return fail(NET_ERROR_NOT_SUPPORTED) != 0;
        device.configs.put(szCommand, new String(szInBuffer, 0, Math.min(dwInBufferSize, szInBuffer.length)).trim());
        device.log(szCommand + " config set");
        return ok();
    }

    public static boolean SetupDeviceTime(long lLoginID, NET_TIME pDeviceTime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        device.clockOffset = toMillis(pDeviceTime) - System.currentTimeMillis();
        device.log("clock set to " + pDeviceTime);
        return ok();
    }

    /** Lists the channel's records of the stream (1 main, 2 sub) that overlap the time span, oldest first; returns how many were written, or -1. */
    public static int QueryRecordFile(long lLoginID, int nChannelId, int nStreamType, NET_TIME tmStart, NET_TIME tmEnd, NET_RECORDFILE_INFO[] stFileInfo, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return -1;
        long start = toMillis(tmStart);
        long end = toMillis(tmEnd);
        List<NET_RECORDFILE_INFO> found = new ArrayList<>();
        synchronized (device.records) {
            for (NET_RECORDFILE_INFO record : device.records) {
                if (record.ch == nChannelId && record.nStreamType == nStreamType
                        && toMillis(record.starttime) <= end && toMillis(record.endtime) >= start) {
                    found.add(record);
                }
            }
        }
        found.sort(Comparator.comparingLong(r -> toMillis(r.starttime)));
        int count = Math.min(found.size(), stFileInfo.length);
        for (int i = 0; i < count; i++) {
            stFileInfo[i] = found.get(i);
        }
        ok();
        return count;
    }

    public static boolean PTZControl(long lLoginID, int nChannelID, int dwPTZCommand, int dwStep, boolean dwStop) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        if (!device.ptz) return fail(NET_ERROR_NOT_SUPPORTED) != 0;
        device.lastPtzCommand = dwStop ? "stop" : dwPTZCommand + ":" + dwStep;
        device.log("ptz channel " + nChannelID + " " + device.lastPtzCommand);
        return ok();
    }

    // ---- initialisation and password reset (addressed by MAC, no login) ----

    /** Sets the first password of a device that is not initialised, and the phone for reset codes (may be null). */
    public static boolean InitDevice(String mac, String password, String reservedPhone, int waittime) {
        SimulatedDevice device = SimulatedLan.byMac(mac);
        if (device == null) return fail(NET_NETWORK_ERROR) != 0;
        synchronized (device) {
            if (device.password != null) return fail(NET_ERROR_INITIALIZED) != 0;
            device.password = password;
            if (reservedPhone != null) device.reservedPhone = reservedPhone;
        }
        device.log("initialised");
        return ok();
    }

    public static boolean GetDescriptionForResetPwd(String mac, NET_OUT_DESCRIPTION_FOR_RESET_PWD out, int waittime) {
        SimulatedDevice device = SimulatedLan.byMac(mac);
        if (device == null) return fail(NET_NETWORK_ERROR) != 0;
        if (!device.resettable) return fail(NET_ERROR_NOT_SUPPORTED) != 0;
        if (device.password == null) return fail(NET_ERROR_NOT_INITIALIZED) != 0;
        String phone = device.reservedPhone;
        put(out.szCellPhone, phone == null ? "" : phone.substring(0, Math.min(3, phone.length())) + "****" + phone.substring(Math.max(0, phone.length() - 4)));
        put(out.szQrCode, "RESET:" + device.serialNo + ":" + device.mac + ":" + Long.toString(System.currentTimeMillis(), 36));
        return ok();
    }

    /** Texts a new security code to the device's reserved phone (SimulatedDevice.securityCode) when the phone given is that one. */
    public static boolean SendResetSecurityCode(String mac, String phone, int waittime) {
        SimulatedDevice device = SimulatedLan.byMac(mac);
        if (device == null) return fail(NET_NETWORK_ERROR) != 0;
        if (device.reservedPhone == null) return fail(NET_ERROR_NOT_SUPPORTED) != 0;
        if (!device.reservedPhone.equals(phone)) return fail(NET_ERROR_CONTACT) != 0;
        device.securityCode = String.format("%06d", new Random().nextInt(1000000));
        device.log("reset code sent to the reserved phone");
        return ok();
    }

    /** Sets a new password with the code texted last; a new reserved phone may be given (or null). */
    public static boolean ResetPassword(String mac, String securityCode, String newPassword, String newReservedPhone, int waittime) {
        SimulatedDevice device = SimulatedLan.byMac(mac);
        if (device == null) return fail(NET_NETWORK_ERROR) != 0;
        synchronized (device) {
            if (device.securityCode == null || !device.securityCode.equals(securityCode)) {
                return fail(NET_ERROR_SECURITY_CODE) != 0;
            }
            device.password = newPassword;
            device.securityCode = null;
            device.failedLogins = 0;
            if (newReservedPhone != null) device.reservedPhone = newReservedPhone;
        }
        device.log("password reset");
        return ok();
    }

    // ---- device log ----

    /** Copies the device's whole log into savePath, reporting progress; returns a download handle. */
    public static long StartDownloadLog(long lLoginID, String savePath, CB_fDownloadLogPos cbDownloadPos) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return 0;
        List<String> lines = device.log();
        if (lines.isEmpty()) return fail(NET_ERROR_NO_LOG);
        long handle = SimulatedLan.nextHandle();
        if (!write(savePath, lines, handle, cbDownloadPos)) return fail(NET_ILLEGAL_PARAM);
        ok();
        return handle;
    }

    public static boolean StartCollectLog(long lLoginID) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        synchronized (device.log) {
            device.collectFrom = device.log.size();
        }
        device.log("log collection started");
        return ok();
    }

    /** Ends a collection and writes the log lines since its start into savePath. */
    public static boolean StopCollectLog(long lLoginID, String savePath) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        if (device.collectFrom < 0) return fail(NET_ILLEGAL_PARAM) != 0;
        device.log("log collection stopped");
        List<String> lines = device.log();
        List<String> collected = new ArrayList<>(lines.subList(Math.min(device.collectFrom, lines.size()), lines.size()));
        device.collectFrom = -1;
        return write(savePath, collected, 0, null) ? ok() : fail(NET_ILLEGAL_PARAM) != 0;
    }

    private static boolean write(String path, List<String> lines, long handle, CB_fDownloadLogPos progress) {
        byte[] data = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
        int chunk = Math.max(1, (data.length + 3) / 4);
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (int done = 0; done < data.length; ) {
                int size = Math.min(chunk, data.length - done);
                out.write(data, done, size);
                done += size;
                if (progress != null) progress.invoke(handle, data.length, done);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- Wi-Fi (the phone on the device's hotspot) ----

    /** Lists the WLANs that the device sees; returns how many were written, or -1. */
    public static int QueryWlanAccessPoints(long lLoginID, NET_WLAN_ACCESSPOINT[] out, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return -1;
        int i = 0;
        for (Map.Entry<String, Integer> wlan : device.visibleWlans.entrySet()) {
            if (i == out.length) break;
            out[i] = new NET_WLAN_ACCESSPOINT();
            put(out[i].szSSID, wlan.getKey());
            out[i++].nStrength = wlan.getValue();
        }
        ok();
        return i;
    }

    /** Makes the device join a WLAN that it sees. */
    public static boolean SetWlanConfig(long lLoginID, String ssid, String password, int waittime) {
        SimulatedDevice device = session(lLoginID);
        if (device == null) return false;
        if (!device.visibleWlans.containsKey(ssid)) return fail(NET_NETWORK_ERROR) != 0;
        device.wlanSsid = ssid;
        device.wlanPassword = password;
        device.log("joined wlan " + ssid);
        return ok();
    }

    // ---- helpers ----

    static void put(byte[] field, String value) {
        java.util.Arrays.fill(field, (byte) 0);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
    }

    static String text(byte[] field) {
        return new String(field, StandardCharsets.UTF_8).trim();
    }

    static long toMillis(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
        return calendar.getTimeInMillis();
    }

    static NET_TIME toNetTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        NET_TIME time = new NET_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }
}
