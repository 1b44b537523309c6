/*
 * Sends a Wi-Fi name and password from the view to the device through the model and reports the
 * result. initData must run first to set the device id. shouldHideWifiTip reads the cached
 * device's abilities. confirmWifi reads the typed fields at call time, shows progress, and hands
 * the reply to a TimedTaskHandler bound to the view reference.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.HiddenWifiContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Has a device join a hidden Wi-Fi network by its typed name and password.
 */
public class HiddenWifiPresenter<T extends HiddenWifiContract.View2> extends BasePresenter<T> implements HiddenWifiContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;

    public HiddenWifiPresenter(T view) {
        super(view);
    }

    @Override
    public void initData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
    }

    @Override
    public boolean shouldHideWifiTip() {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        // A device with the 5GWifi ability hides the tip; an uncached device keeps it.
        return device != null && device.hasAbility("5GWifi");
    }

    @Override
    public void confirmWifi() {
        viewRef.get().showProgressDialog();
        // Name and password are read from the view when the call is made, so later edits do not
        // affect this request.
        model.setWifi(deviceId, viewRef.get().getWifiName(), viewRef.get().getWifiPassword(), new TimedTaskHandler<T>(viewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                viewRef.get().dismissProgressDialog();
                if (msg.what == 1) {
                    // On success the reply object is the device's current Wi-Fi information.
                    viewRef.get().onConnectSuccess((CurWifiInfo) msg.obj);
                } else {
                    // Here a failure carries a BusinessException in obj rather than a code in
                    // arg1, and its message is shown as a toast.
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, viewRef.get().getContextInfo()));
                }
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
