package com.mm.android.deviceaddmodule.helper;

import android.text.TextUtils;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Flow-wide helpers of the device-add pages: the title mode the host shows, the scanned code, the
 * step timings and reports, and the checks that pick the next step.
 */
public class DeviceAddHelper {
    /** What the host's title bar offers on the current page. */
    public enum TitleMode {BLANK, BLANKALL, FLASH, MORE, MORE2, MORE5, REFRESH, SHARE, IOT, FREE_CLOUD_STORAGE}

    public interface Callback {
        void onCallback();
    }

    public static long addStartTime = System.currentTimeMillis();
    public static long bindStartTime = System.currentTimeMillis();
    private static TitleMode titleMode = TitleMode.BLANK;
    private static String qrCode;
    private static String scanSn = "";
    private static String modifiedSn = "";
    private static long scanSuccessTime;
    private static boolean wifiDisconnected;

    public static void setTitleMode(TitleMode mode) {
        titleMode = mode;
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.TITLE_MODE_ACTION));
    }

    public static TitleMode getTitleMode() {
        return titleMode;
    }

    /** The whole text of the scanned code, or null. */
    public static void setQrCode(String code) {
        qrCode = code;
    }

    public static String getScanResult() {
        return qrCode;
    }

    public static void setScanSn(String sn) {
        scanSn = sn;
    }

    public static void setModifiedSn(String sn) {
        modifiedSn = sn;
    }

    public static void markScanSuccess() {
        scanSuccessTime = System.currentTimeMillis();
    }

    /** The model page opens: the add (and the bind step's timing) starts from here. */
    public static void onPageCreated() {
        addStartTime = System.currentTimeMillis();
        bindStartTime = addStartTime;
    }

    public static void onWifiDisconnected() {
        wifiDisconnected = true;
    }

    /** The phone is back on the Wi-Fi it had: pages waiting for it go on. */
    public static void onWifiReconnected(Callback callback) {
        if (wifiDisconnected) {
            wifiDisconnected = false;
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.WIFI_CONNECT_ACTION));
        }
        if (callback != null) {
            callback.onCallback();
        }
    }

    /** The device is already bound to this account. */
    public static boolean isDeviceAdded(DeviceAddInfo info) {
        return DeviceAddInfo.BindStatus.bindByMe.name().equals(info.getBindStatus());
    }

    /** A device found on the LAN can be set up from there: it has a password (2) or takes its first (1). */
    public static boolean canConnectSoftAp(DEVICE_NET_INFO_EX netInfo) {
        return (netInfo.byInitStatus & 0x3) != 0;
    }

    /** The cloud knows the device: it can be added online. */
    public static boolean checkDeviceAddInfo(DeviceAddInfo info) {
        return info.isDeviceInServer() && !TextUtils.isEmpty(info.getDeviceSn());
    }

    public static boolean isSupportTimeSetting(DeviceAddInfo info) {
        return info.hasAbility("TimeFormat") || info.hasAbility("Dst");
    }

    /** Reports one step of the add (the analytics SDK is not rebuilt: the step goes to the log). */
    public static void reportAddResult(boolean success, String errorCode, String step, String detail, String name,
                                       String time, String sn, String model, int stepIndex) {
        LogUtils.debug("DeviceAdd", "step " + stepIndex + " " + name + " " + (success ? "ok" : "failed " + errorCode)
                + " " + sn + " " + model + " " + time + "ms");
    }

    public static void reportPageEvent(boolean success, int code, String time, int count, String configMode,
                                       String reason, DeviceAddInfo info) {
        LogUtils.debug("DeviceAdd", "page " + code + " " + (success ? "ok" : reason) + " " + configMode + " " + time + "ms");
    }
}
