package com.mm.android.deviceaddmodule;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.company.NetSDK.CB_fSearchDevicesCBEx;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.DEVICE_NET_INFO_EX2;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_STARTSERACH_DEVICE;
import com.company.NetSDK.NET_OUT_STARTSERACH_DEVICE;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT;
import com.mm.android.deviceaddmodule.entity.WlanInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device side of the add flow, through NetSDK: the devices a LAN search found (by SN), and the
 * device that the phone reaches over the device's own hotspot (SoftAP), whose WLANs it lists and
 * which it gives the Wi-Fi to join.
 */
public class DeviceNetInfoManager {
    private static final DeviceNetInfoManager INSTANCE = new DeviceNetInfoManager();
    private static final int DEVICE_PORT = 37777;

    private final Map<String, DEVICE_NET_INFO_EX> found = new ConcurrentHashMap<>();
    private long searchHandle;

    public static DeviceNetInfoManager getInstance() {
        return INSTANCE;
    }

    public static String text(byte[] field) {
        return new String(field, StandardCharsets.UTF_8).trim();
    }

    /** Searches the LAN that the phone is on; what answers replaces the last search's devices. */
    public void searchDevices() {
        stopSearch();
        found.clear();
        NET_IN_STARTSERACH_DEVICE in = new NET_IN_STARTSERACH_DEVICE();
        in.cbSearchDevices = new CB_fSearchDevicesCBEx() {
            @Override
            public void invoke(long lSearchHandle, DEVICE_NET_INFO_EX2 pDevNetInfo) {
                found.put(text(pDevNetInfo.stuDevInfo.szSerialNo), pDevNetInfo.stuDevInfo);
            }
        };
        searchHandle = INetSDK.StartSearchDevicesEx(in, new NET_OUT_STARTSERACH_DEVICE());
    }

    public void stopSearch() {
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    /** The device of that SN as the last search found it, or null. */
    public DEVICE_NET_INFO_EX getDeviceNetInfo(String sn) {
        return sn == null ? null : found.get(sn);
    }

    public List<DEVICE_NET_INFO_EX> getDevices() {
        return new ArrayList<>(found.values());
    }

    /** The address of the device whose hotspot the phone is on: the hotspot's gateway. */
    public static String hotspotDeviceIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getDhcpInfo() == null ? 0 : wifi.getDhcpInfo().gateway;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Logs in to the device at ip as admin; 0 when it refuses (INetSDK.GetLastError() tells why). */
    public long login(String ip, String password) {
        return INetSDK.LoginEx2(ip, DEVICE_PORT, "admin", password, 0, null, new NET_DEVICEINFO_Ex(), 0);
    }

    /** The WLANs that the logged-in device sees, as it lists them, or null. */
    public List<WlanInfo> queryWlans(long loginHandle) {
        NET_WLAN_ACCESSPOINT[] points = new NET_WLAN_ACCESSPOINT[64];
        int count = INetSDK.QueryWlanAccessPoints(loginHandle, points, 5000);
        if (count < 0) {
            return null;
        }
        List<WlanInfo> wlans = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            wlans.add(new WlanInfo(text(points[i].szSSID), points[i].nStrength));
        }
        return wlans;
    }

    public boolean setWlan(long loginHandle, String ssid, String password) {
        return INetSDK.SetWlanConfig(loginHandle, ssid, password, 5000);
    }

    public void logout(long loginHandle) {
        INetSDK.Logout(loginHandle);
    }
}
