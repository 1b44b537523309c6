/*
 * Validates a typed serial number and security code and keeps the code from buildScanResult.
 * submitDevice writes the SN, the model and that code into the shared DeviceAddInfo before asking
 * the cloud about the device. The reply reaches the view only while it is still alive, through a
 * weak reference. buildScanResult must run before submitDevice, or an empty code is stored.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.ManualInputContract;
import com.mm.android.deviceaddmodule.input.model.ScanResult;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.ref.WeakReference;

/**
 * The typed SN and security code: checked here, then the cloud is asked about the device.
 */
public class ManualInputPresenter implements ManualInputContract.Presenter {
    private final WeakReference<ManualInputContract.View2> viewRef;
    private String securityCode = "";

    public ManualInputPresenter(ManualInputContract.View2 view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean isSerialNumberIllegal(String serialNumber) {
        // Whitespace-only input counts as empty: "  " trims to "" and is illegal, as is null.
        return TextUtils.isEmpty(serialNumber == null ? null : serialNumber.trim());
    }

    /** The code may only be left out in local mode. */
    @Override
    public boolean isSecurityCodeIllegal(String securityCode) {
        // With app type 1 the code may be empty; any other app type requires a code that is not
        // blank.
        return UnifiedApi.getAppProvider().getAppType() != 1 && TextUtils.isEmpty(securityCode == null ? null : securityCode.trim());
    }

    @Override
    public ScanResult buildScanResult(String serialNumber, String securityCode) {
        this.securityCode = securityCode;
        // The middle field of the result is left empty.
        return new ScanResult(serialNumber, "", securityCode);
    }

    @Override
    public void submitDevice(String serialNumber, String model) {
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        info.setDeviceSn(serialNumber);
        info.setDeviceCodeModel(model);
        // The code comes from the last buildScanResult call, not from a parameter.
        info.setSc(securityCode);
        DeviceAddManager.getInstance().getDeviceInfo(serialNumber, model, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                ManualInputContract.View2 view = viewRef.get();
                if (view == null) {
                    return;
                }
                if (msg.what == 1) {
                    view.onVerified();
                } else {
                    // Error 3021 shows device-not-found; every other failure shows the common
                    // timeout text.
                    view.showError(msg.arg1 == 3021 ? R.string.add_device_device_not_exist : R.string.mobile_common_bec_common_timeout);
                }
            }
        });
    }
}
