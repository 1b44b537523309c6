/*
 * Fetches the device's current login mode from the cloud and turns it into one list entry per
 * DeviceLoginType constant for the view. The device id is read once from the host activity's
 * intent in the constructor, so the view's context must be an Activity. loadLoginModes shows
 * progress until the reply arrives, then either lists the modes or shows an error tip from the
 * reply's code.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.DeviceLoginModeContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.DeviceLoginModeInfo;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads which login mode the device uses and lists every mode, that one checked.
 */
public class DeviceLoginModePresenter<T extends DeviceLoginModeContract.IView> extends BasePresenter<T> implements DeviceLoginModeContract.IPresenter {
    private final IDeviceModel model = new DeviceModel();
    private final String deviceId;

    public DeviceLoginModePresenter(T view) {
        super(view);
        // Read once here; it is final, so the presenter serves only the device of the starting
        // intent.
        deviceId = ((Activity) view.getContextInfo()).getIntent().getStringExtra("device_id");
    }

    @Override
    public void loadLoginModes() {
        showProgressDialog();
        model.getLoginMode(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                // A reply for a closed or inactive page is dropped without touching the view.
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                    return;
                }
                // Each entry's index is its position (modes.size() before it is added), and it is
                // checked when the constant's name equals the reply object. If the reply matches
                // the second constant, the indices run 0, 1, … and only index 1 is checked; a
                // reply that matches no name leaves every entry unchecked.
                List<DeviceLoginModeInfo> modes = new ArrayList<>();
                for (DHDeviceExtra.DeviceLoginType mode : DHDeviceExtra.DeviceLoginType.values()) {
                    modes.add(new DeviceLoginModeInfo(modes.size(), mode, mode.name().equals(msg.obj)));
                }
                view.showLoginModes(modes);
            }
        });
    }
}
