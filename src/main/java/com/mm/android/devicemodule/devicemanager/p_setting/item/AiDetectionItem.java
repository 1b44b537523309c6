/*
 * A link row that opens the AI detection web page for one channel. The flag passed to LinkItem is
 * true only when the device has the TimingGraphics ability, the OEM config allows AI detection,
 * and the channel is not shared. The row is set disabled when DeviceHelper reports the channel
 * disabled.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The AI detection row of an own channel whose device does timed picture analysis: opens the AI
 * detection web page.
 */
public class AiDetectionItem<T extends IBaseView> extends LinkItem<T> {
    private final DHChannel channel;

    public AiDetectionItem(T view, DHChannel channel) {
        super(view, channel.hasAbilityInDevice("TimingGraphics") && OemConfig.getInstance().isAiDetectionSupported() && !channel.isShared(),
                R.string.device_setting_ai_detection, R.drawable.dsetting_icon_alarm_smartdetection);
        this.channel = channel;
        // The enabled state is set apart from the flag above, from the channel's disabled state
        // alone.
        settingItem.setEnabled(!DeviceHelper.isChannelDisabled(channel));
    }

    @Override
    public void onItemClick(View view) {
        // The route gets the AI detection URL built for this device and channel, the two ids
        // themselves, and isTitleFollowHTML set to true. Navigation uses the context of the view
        // held in viewRef.
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity")
                .withString("url", UnifiedApi.getUrlProvider().getAiDetectionUrl(channel.getDeviceId(), channel.getChannelId()))
                .withString("DEVICE_SNCODE", channel.getDeviceId())
                .withString("CHANNEL_INDEX", channel.getChannelId())
                .withBoolean("isTitleFollowHTML", true)
                .navigation(viewRef.get().getContextInfo());
    }
}
