/*
 * dispatchIntentData takes the device id and the SSID from the intent. The stored password and its
 * visibility flag are read and written under that SSID, in preferences opened through the view's
 * context. configWifi sends the typed password to the device. The progress dialog is dismissed and
 * the result reported in a TimedTaskHandler, given viewRef.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.WifiPasswordContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * Has a device join a Wi-Fi network; the phone keeps each network's password (preferences
 * "device_wifi_password", by SSID) so that it is filled in next time.
 */
public class WifiPasswordPresenter<T extends WifiPasswordContract.View> extends BasePresenter<T> implements WifiPasswordContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    private String ssid;

    public WifiPasswordPresenter(T view) {
        super(view);
    }

    private SharedPreferences preferences() {
        // Reopened on each call from the view's context, so it needs a live view.
        return viewRef.get().getContextInfo().getSharedPreferences("device_wifi_password", Context.MODE_PRIVATE);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        ssid = intent.getStringExtra("DEVICE_WIFI_SSID");
    }

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public String getSavedPassword() {
        // An SSID never saved gives "".
        return preferences().getString(ssid, "");
    }

    @Override
    public boolean isPasswordChecked() {
        // The visibility toggle is stored under the SSID with "/visible" appended, beside the
        // password.
        return preferences().getBoolean(ssid + "/visible", false);
    }

    @Override
    public void savePassword() {
        // Password and toggle are written in one edit, applied asynchronously.
        preferences().edit().putString(ssid, viewRef.get().getPassword())
                .putBoolean(ssid + "/visible", viewRef.get().isPasswordVisible()).apply();
    }

    @Override
    public void configWifi() {
        // The password is read from the view at call time, not from preferences.
        model.setWifi(deviceId, ssid, viewRef.get().getPassword(), new TimedTaskHandler<T>(viewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                viewRef.get().dismissProgressDialog();
                if (msg.what == 1) {
                    viewRef.get().onWifiConfigSuccess((CurWifiInfo) msg.obj);
                } else {
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, viewRef.get().getContextInfo()));
                }
            }
        });
        // The dialog is shown after the request is started; the handler dismisses it.
        viewRef.get().showProgressDialog();
    }

    @Override
    public void destroy() {
        model.release();
    }
}
