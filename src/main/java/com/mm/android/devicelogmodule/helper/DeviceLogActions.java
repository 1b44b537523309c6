/*
 * Moves the device log tool from step to step and holds the checks and file paths those steps
 * share. Each navigation method replaces R.id.content with a new screen fragment through the
 * shared show helper, adding slide animations and a back stack entry. It does nothing when there
 * is no fragment manager. The next step is chosen from the shared DeviceLogManager state: whether
 * to collect or download, and whether a login handle exists. The remaining helpers test device
 * flag bits, read the current Wi-Fi name and build log file locations in the app's files folder.
 */
package com.mm.android.devicelogmodule.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.p_devicelog.CollectDeviceLogFragment;
import com.mm.android.devicelogmodule.p_devicelog.DeviceLogDialog;
import com.mm.android.devicelogmodule.p_devicelog.DeviceLogResultFragment;
import com.mm.android.devicelogmodule.p_devicelog.DeviceLogScanFragment;
import com.mm.android.devicelogmodule.p_devicelog.DownloadOrUploadLogFragment;
import com.mm.android.devicelogmodule.p_deviceoperation.DeviceInitFragment;
import com.mm.android.devicelogmodule.p_deviceoperation.DeviceLoginFragment;
import com.mm.android.devicelogmodule.p_deviceoperation.SearchDeviceFragment;
import com.mm.android.devicelogmodule.p_softap.SecurityCheckFragment;
import com.mm.android.devicelogmodule.p_softap.SoftApConnectWifiFragment;
import com.mm.android.devicelogmodule.p_softap.SoftApGuildFragment;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The steps of the device log tool and where they lead, plus the rules and file names they share.
 */
public class DeviceLogActions {
    /** dwUnLoginFuncMask bit of a device whose log can be fetched */
    public static final int LOG_FUNCTION = 0x1;

    public static void goToSearchDevice(Fragment from) {
        show(from, SearchDeviceFragment.newInstance(false), null);
    }

    /** softAp: the scan names the device to reach over its hotspot; otherwise it confirms the device chosen. */
    public static void goToDeviceVerify(Fragment from, boolean softAp) {
        show(from, DeviceLogScanFragment.newInstance(softAp), null);
    }

    public static void goToHotspotConnect(Fragment from) {
        show(from, SoftApGuildFragment.newInstance(), null);
    }

    public static void gotoSoftApConnect(Fragment from, boolean connectFailed) {
        // Only this step and the start-download result get a named back stack entry.
        show(from, SoftApConnectWifiFragment.newInstance(connectFailed), "soft_ap_connect");
    }

    public static void gotoSecurityCheck(Fragment from) {
        show(from, SecurityCheckFragment.newInstance(), null);
    }

    public static void showApPasswordHelp(Fragment from) {
        // Without a fragment manager, as for a detached fragment, no dialog is shown.
        if (from.getFragmentManager() == null) {
            return;
        }
        new DeviceLogDialog.Builder(from.getActivity()).setTitle(R.string.me_tools_dialog_title)
                .setMessage(R.string.me_tools_ap_password_help)
                .setRightButton(R.string.common_confirm, (dialog, which) -> dialog.dismiss())
                .build().show(from.getFragmentManager(), "apPasswordHelp");
    }

    public static void gotoDeviceLoginPage(Fragment from) {
        show(from, DeviceLoginFragment.newInstance(), null);
    }

    public static void goToDeviceInit(Fragment from) {
        show(from, DeviceInitFragment.newInstance(), null);
    }

    /** The device is ready: collect its log, or offer to download it. */
    public static void goToLogOperation(Fragment from) {
        // collectDeviceLog is the launch choice kept in DeviceLogManager.
        if (DeviceLogManager.getInstance().collectDeviceLog) {
            goToCollectLog(from);
        } else {
            showResult(DeviceLogResult.StartDownload, from);
        }
    }

    /** After a login with the launch's password or SC code: on to the log, or ask for the password. */
    public static void handleLoginResult(Fragment from) {
        // A handle of 0 means no session: the params start at 0 and clearLoginInfo resets to 0.
        if (DeviceLogManager.getInstance().getDeviceLogParams().getLoginSuccessHandle() != 0) {
            goToLogOperation(from);
        } else {
            gotoDeviceLoginPage(from);
        }
    }

    public static void goToCollectLog(Fragment from) {
        show(from, CollectDeviceLogFragment.newInstance(), null);
    }

    public static void showResult(DeviceLogResult result, Fragment from) {
        // Uses the manager that holds from. Only the StartDownload page gets the entry name
        // "start_download_page_tag".
        show(from.getFragmentManager(), DeviceLogResultFragment.newInstance(result), result == DeviceLogResult.StartDownload ? "start_download_page_tag" : null);
    }

    public static void showResult(DeviceLogResult result, FragmentActivity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            show(activity.getSupportFragmentManager(), DeviceLogResultFragment.newInstance(result), null);
        }
    }

    /** transmitType 0 downloads the log from the device, 1 uploads it. */
    public static void gotoTransmitPage(int transmitType, Fragment from) {
        show(from, DownloadOrUploadLogFragment.newInstance(transmitType), null);
    }

    private static void show(Fragment from, Fragment to, String backStackName) {
        // from's own manager is used, so the new screen takes from's place in the same container.
        show(from.getFragmentManager(), to, backStackName);
    }

    private static void show(FragmentManager manager, Fragment to, String backStackName) {
        if (manager == null) {
            return;
        }
        // commitAllowingStateLoss commits even after the host has saved its state; such a change
        // can be lost if the state is restored.
        manager.beginTransaction()
                .setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left,
                        R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out)
                .replace(R.id.content, to).addToBackStack(backStackName).commitAllowingStateLoss();
    }

    public static boolean isLogNotSupported(int unLoginFuncMask) {
        // A clear bit 0 means no log: mask 6 (binary 110) is not supported, while mask 5 is.
        return (unLoginFuncMask & LOG_FUNCTION) == 0;
    }

    public static boolean isDeviceInitialized(byte initStatus) {
        // The opposite of DeviceLogParams.isNeedInit: status 0 or 2 counts as initialised, 1 or 3
        // does not.
        return (initStatus & 0x1) == 0;
    }

    /** Whether the phone is on the hotspot of the device it was joined to. */
    public static boolean isConnectedDeviceHotspot(Context context) {
        String hotspot = DeviceLogManager.getInstance().hotspotSsid;
        // An empty or null saved hotspot name never matches, so the result is false until a
        // hotspot has been joined.
        return !TextUtils.isEmpty(hotspot) && hotspot.equals(getCurrentSsid(context));
    }

    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or missing connection info gives null, which is returned as "".
        String ssid = wifiManager == null || wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
        // Android may report the SSID wrapped in double quotes; they are stripped so it compares
        // equal to the stored name.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public static String getNetworkState(Context context) {
        // A line for logs, e.g. "wifi=MyNet hotspot=false".
        return "wifi=" + getCurrentSsid(context) + " hotspot=" + isConnectedDeviceHotspot(context);
    }

    public static File getLogDir() {
        // The "devicelog" folder inside the app's private files directory.
        return new File(UnifiedApi.getAppProvider().getAppContext().getFilesDir(), "devicelog");
    }

    /** Where a device's downloaded log is kept. */
    public static String buildDeviceLogFilePath(String deviceId) {
        // Device id "ABC" gives devicelog/ABC.log under the files directory.
        return new File(getLogDir(), deviceId + ".log").getPath();
    }

    public static String getDownloadedLogPath() {
        // Returns the same stored path as getCollectedLogPath. Which file it names depends on
        // whether setDeviceLogFilePath or setZipName ran last.
        return DeviceLogManager.getInstance().getDeviceLogParams().getDeviceLogFilePath();
    }

    public static String createZipName(String deviceId) {
        // Device id, an underscore, the local time as yyyyMMddHHmmss, then ".zip". Locale.US keeps
        // the digits Western whatever the phone's language.
        return deviceId + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".zip";
    }

    public static String getCollectedLogPath() {
        return DeviceLogManager.getInstance().getDeviceLogParams().getDeviceLogFilePath();
    }

    public static void clearLoginInfo() {
        // With the handle at 0, handleLoginResult sends the next attempt to the password page.
        DeviceLogManager.getInstance().getDeviceLogParams().setLoginSuccessHandle(0);
    }

    /** Forgets where the device was found; who it is and the log file stay. */
    public static void clearDeviceInfo() {
        // Only the address, MAC and init status are reset; the port keeps its last value.
        DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        params.setIp(null);
        params.setMac(null);
        params.setDeviceInitStatus((byte) 0);
    }
}
