/*
 * dispatchIntentData takes a first value from the cached device, then asks the device for its real
 * state. switchTls requests the opposite of the current value. Both requests share one callback
 * builder. A successful reply updates the presenter's flag, the cached device and the switch; a
 * failed one shows the error and changes nothing.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.DeviceTlsContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Reads a device's TLS state from the device and switches it; the cached device keeps what the
 * device said.
 */
public class TlsPresenter<T extends DeviceTlsContract.View2> extends BasePresenter<T> implements DeviceTlsContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * Only a successful reply changes it, so the switch keeps its old position after a failure.
     */
    private boolean enabled;

    public TlsPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        // An uncached device starts as off until the read comes back.
        enabled = device != null && device.isTlsEnable();
        viewRef.get().showProgress();
        // null marks a read, so the callback takes the state from msg.obj.
        model.getTlsState(deviceId, callback(null));
    }

    @Override
    public boolean isTlsEnabled() {
        return enabled;
    }

    @Override
    public void switchTls() {
        viewRef.get().showProgress();
        // The target is computed from enabled at call time; two taps before a reply both ask for
        // the same value.
        model.setTlsState(deviceId, !enabled, callback(!enabled));
    }

    /** Shows the state read (set = null) or set once the device answers. */
    private MessageCallback callback(final Boolean set) {
        return new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.hideProgress();
                if (msg.what == 1) {
                    // A read takes the Boolean the device returned; a write assumes the value it
                    // asked for.
                    enabled = set == null ? (Boolean) msg.obj : set;
                    // Updating the cached device lets other pages that read isTlsEnable see the
                    // new state.
                    DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
                    if (device != null) {
                        device.setTlsEnable(enabled);
                    }
                    view.setSwitchChecked(enabled);
                    view.onFinished();
                } else {
                    view.showError(ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, view.getContextInfo()));
                }
            }
        };
    }
}
