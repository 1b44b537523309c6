/*
 * Adds a live preview row to a channel's settings page. It is shown only when the channel has the
 * video monitor function and is greyed out while the channel is offline. A tap hands the channel's
 * device and numeric channel id to the main page helper, which opens live video.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The live preview row of a channel the account may watch: opens the channel's live video.
 */
public class DevicePreviewItem<T extends IBaseView> extends LinkItem<T> {
    private final DHChannel channel;

    public DevicePreviewItem(T view, DHChannel channel) {
        super(view, DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.videoMonitor.name()),
                R.string.device_manager_live_preview, R.drawable.dsetting_icon_ds_nightvision);
        this.channel = channel;
        settingItem.setEnabled(!DeviceStateChecker.isChannelOffline(channel));
    }

    @Override
    public void onItemClick(View view) {
        // The channel id is parsed as an int, so a non-numeric id throws NumberFormatException.
        DeviceMainPageHelper.openLivePlayer(channel.getDhDevice(), Integer.parseInt(channel.getChannelId()), false);
    }
}
