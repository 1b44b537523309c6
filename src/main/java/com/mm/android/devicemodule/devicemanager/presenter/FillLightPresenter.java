/*
 * Loads a channel's fill light level from the device model and saves a new one, with the view
 * showing progress around each call. dispatchIntentData must run before either call, because both
 * send the stored ids. A load reply fills the view and shows its content only on success. A save
 * reply hands the saved level back through returnResult or shows an error tip.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.FillLightConstract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

/**
 * Reads and writes the fill light's level of a channel (device_id, channel_id of the intent).
 */
public class FillLightPresenter<T extends FillLightConstract.IView> extends BasePresenter<T> implements FillLightConstract.IPresenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    private String channelId;

    public FillLightPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("channel_id");
    }

    @Override
    public void loadFillLightLevel() {
        viewRef.get().showProgressDialog();
        model.getFillLightLevel(deviceId, channelId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    // The reply object is unboxed as an Integer and used both as the loaded value
                    // and as the selection.
                    view.onSensitivityLoaded((Integer) msg.obj);
                    view.updateSelection((Integer) msg.obj);
                }
                // The content is shown only after a successful load, so a failure leaves the page
                // without its controls.
                view.showContent(msg.what == 1);
            }
        });
    }

    @Override
    public void saveFillLightLevel(final int level) {
        viewRef.get().showProgressDialog();
        model.setFillLightLevel(deviceId, channelId, level, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    // The level handed back is the one requested, captured when saving started,
                    // not a value read back from the device.
                    view.returnResult(level);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }
}
