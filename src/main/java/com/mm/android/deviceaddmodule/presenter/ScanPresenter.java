/*
 * Parses a scanned code into SN, model and security code. checkDevice then stores them in the
 * shared DeviceAddInfo and asks the cloud about the device, and the reply picks the next page
 * through a fixed order of checks. parseQrCode must run before checkDevice, because only it sets
 * the security code that checkDevice stores. init clears the SN in the shared info, and release
 * cancels the latest check.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.ScanContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeInfo;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeParser;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.ref.WeakReference;

/**
 * The scan page: the read code gives SN, model and security code; the cloud then says where the
 * add goes on (another's device, an accessory, an IoT device, one already online, or the model
 * page).
 */
public class ScanPresenter implements ScanContract.Presenter {
    /**
     * Weak so that a late cloud reply does not keep a closed scan page alive; the reply stops if
     * it is gone.
     */
    private final WeakReference<ScanContract.View> viewRef;
    private MessageCallback callback;
    private String securityCode = "";

    public ScanPresenter(ScanContract.View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void init() {
        // Clears any SN already in the shared info before a new scan.
        DeviceAddInfoManager.getInstance().getDeviceAddInfo().setDeviceSn("");
    }

    @Override
    public void release() {
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public DeviceCodeInfo parseQrCode(String code, String defaultModel) {
        // The parser is given the app type along with the code.
        DeviceCodeInfo info = DeviceCodeParser.parse(UnifiedApi.getAppProvider().getAppType(), code);
        // A code that carries no model falls back to the caller's default.
        if (info.getDeviceType().isEmpty()) {
            info.setDeviceType(defaultModel);
        }
        securityCode = info.getSafetyCode();
        return info;
    }

    @Override
    public void checkDevice(final String sn, final String model, String qrCode) {
        final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        info.setDeviceSn(sn);
        info.setDeviceCodeModel(model);
        info.setSc(securityCode);
        callback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                ScanContract.View view = viewRef.get();
                if (view == null) {
                    return;
                }
                // Loading ends before any branch runs, on success or failure.
                view.cancelLoading();
                if (msg.what != 1) {
                    // Error 3021 shows device-not-found; any other failure shows the timeout text.
                    view.showMessageById(msg.arg1 == 3021 ? R.string.add_device_device_not_exist : R.string.mobile_common_bec_common_timeout);
                } else if (DeviceAddInfo.BindStatus.bindByOther.name().equals(info.getBindStatus())) {
                    view.goTipPage();
                } else if (DeviceAddInfo.BindStatus.bindByMe.name().equals(info.getBindStatus())) {
                    view.showMessageById(R.string.add_device_device_bind_by_yourself);
                } else if (DeviceAddInfo.DeviceType.ap.name().equals(info.getType())) {
                    view.showAddBoxTip();
                } else if (DeviceAddInfo.DeviceType.iot.name().equals(info.getType())) {
                    view.goDeviceTypePage();
                } else if (DeviceAddInfo.Status.online.name().equals(info.getStatus())) {
                    view.goWifiConfigPage();
                } else {
                    // Reached by a device that is unbound, neither ap nor iot, and not online; the
                    // first argument is always true here.
                    view.goDeviceInfoPage(true, info.isP2PDev(), model, sn);
                }
            }
        };
        // Stored in callback before the request is sent, so release can cancel this check.
        DeviceAddManager.getInstance().getDeviceInfo(sn, model, callback);
    }
}
