/*
 * Shows the final soft-AP connection prompt with a confirm checkbox. From there it either leaves
 * for the system Wi-Fi settings in offline mode or continues to the soft-AP result screen. The
 * view first gets a built-in image and texts, and initData overwrites them with the device's
 * introduction image and texts when that info exists.
 */
package com.mm.android.deviceaddmodule.p_softap.oversea;

import android.view.View;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseTipFragment;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceImageOptions;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceIntroductionInfo;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class SoftApResultFragment extends BaseTipFragment implements View.OnClickListener {

    @Override
    protected void onHelpClick() {
    }

    @Override
    protected void onNextClick() {
        DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        if (deviceAddInfo.isWifiOfflineMode()) {
            // Offline mode: leave the add flow and open the network settings
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.EVENT_NEXT_CLICK));
            SettingsUtils.openWifiSettings(getActivity());
        } else {
            DeviceAddNavigator.toSoftApResult(this);
        }
    }


    @Override
    protected void initCustomView() {
        // Views must be set up before initData, because initData overwrites the default text and
        // image set in initViews.
        initViews(rootView);
        initData();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        adjustTipImageLayout();

        tipImage.setImageResource(R.drawable.adddevice_netsetting_connectrouter);
        tipText.setText(R.string.add_device_softap_dev_connect_tip);
        confirmCheckBox.setText(R.string.add_device_softap_dev_connect_check_tip);
        confirmCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Both the add info and its introduction info come from the shared manager. Only a null
        // introduction skips the override, which leaves the defaults from initViews.
        DeviceIntroductionInfo devIntroductionInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDevIntroductionInfo();
        if (devIntroductionInfo != null) {
            // A key missing from either map yields null from get, and that null is passed straight
            // to setText or displayImage.
            String resultTipImageUrl = devIntroductionInfo.getImageInfos().get("SoftAPModeResultPromptImage");
            String resultTipInfo = devIntroductionInfo.getStrInfos().get("SoftAPModeResultIntroduction");
            String confirmInfo = devIntroductionInfo.getStrInfos().get("SoftAPModeConfirmIntroduction");
            tipText.setText(resultTipInfo);
            confirmCheckBox.setText(confirmInfo);

            // The image goes through the shared ImageLoader with the module's display options and
            // replaces the default drawable from initViews.
            ImageLoader.getInstance().displayImage(resultTipImageUrl, tipImage, DeviceImageOptions.getDisplayOptions());
        }
    }
}
