package com.mm.android.deviceaddmodule.presenter;

import android.content.Context;

import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.SoftApContract;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceIntroductionInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * One step (index 0 to 3) of the SoftAP guide: its picture and text come from the model's
 * introduction ("SoftAPModeStep<n>Image", "SoftAPModeStep<n>Introduction"), else the app's own.
 */
public class TipSoftApPresenter implements SoftApContract.Presenter {
    private static final int[] DEFAULT_TIPS = {R.string.add_device_softap_step1_tip, R.string.add_device_softap_step2_tip,
            R.string.add_device_softap_step3_tip, R.string.add_device_softap_step4_tip};
    private final SoftApContract.Callback view;

    public TipSoftApPresenter(SoftApContract.Callback view, int index) {
        this.view = view;
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        DeviceIntroductionInfo intro = info.getDevIntroductionInfo();
        String key = "SoftAPModeStep" + (index + 1);
        String text = intro == null ? null : intro.getStrInfos().get(key + "Introduction");
        Context context = UnifiedApi.getAppProvider().getAppContext();
        view.showTipText(text != null ? text : context.getString(DEFAULT_TIPS[index]));
        view.showTipImage(intro == null ? null : intro.getImageInfos().get(key + "Image"));
        view.showHelpTip(intro == null ? null : intro.getStrInfos().get(key + "Help"));
    }

    @Override
    public boolean is5GSupported() {
        return DeviceAddInfoManager.getInstance().getDeviceAddInfo().isSupport5G();
    }

    /** The phone joins the device's hotspot through the system's Wi-Fi panel. */
    @Override
    public void startConnect() {
        view.openWifiPanel();
    }

    /** The device of this add answers at the hotspot that the phone is on. */
    @Override
    public boolean isConnected() {
        DeviceNetInfoManager devices = DeviceNetInfoManager.getInstance();
        devices.searchDevices();
        return devices.getDeviceNetInfo(DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn()) != null;
    }
}
