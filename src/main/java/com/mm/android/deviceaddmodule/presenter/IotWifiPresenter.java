package com.mm.android.deviceaddmodule.presenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mm.android.deviceaddmodule.contract.WifiChooseContract;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The Wi-Fi that the IoT device is to join: the one the phone is on, with its password, which is
 * remembered (encrypted, per Wi-Fi) while the user keeps the remember check.
 */
public class IotWifiPresenter implements WifiChooseContract.Presenter {
    private static final String KEY_PREFIX = "iot_wifi_pwd_";
    private final WifiChooseContract.View view;

    public IotWifiPresenter(WifiChooseContract.View view) {
        this.view = view;
    }

    private static Context context() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    /** The phone's Wi-Fi name without quotes, or "" when it is on none (or may not know it). */
    @Override
    public String getCurrentSsid() {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        return ssid.equals(WifiManager.UNKNOWN_SSID.replace("\"", "")) || ssid.equals("<unknown ssid>") ? "" : ssid;
    }

    @Override
    public String getSavedPassword() {
        String ssid = getCurrentSsid();
        String saved = PreferenceHelper.getInstance(context()).getString(KEY_PREFIX + ssid);
        return ssid.isEmpty() || saved == null || saved.isEmpty() ? "" : CryptoUtils.decrypt(saved, ssid);
    }

    @Override
    public boolean isPasswordSaved() {
        return !getSavedPassword().isEmpty();
    }

    /** The flow takes the Wi-Fi and its password; the password is kept only while remembered. */
    @Override
    public void saveWifiInfo() {
        String ssid = getCurrentSsid();
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        info.setSsid(ssid);
        info.setWifiPwd(view.getPassword());
        if (!ssid.isEmpty()) {
            PreferenceHelper.getInstance(context()).putString(KEY_PREFIX + ssid,
                    view.isPwdVisible() ? CryptoUtils.encrypt(view.getPassword(), ssid) : "");
        }
    }
}
