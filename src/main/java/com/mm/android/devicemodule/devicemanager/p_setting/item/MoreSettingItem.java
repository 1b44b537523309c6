/*
 * Builds the "more settings" row of a channel and hands it to SettingItem. A tap opens the more
 * settings activity with the channel in its bundle, and the row is hidden for a channel shared
 * with the user. It stays tappable, because the builder's clickable default is kept.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_moresetting.DeviceMoreSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * The "more settings" row of a channel: opens its more settings page.
 */
public class MoreSettingItem<T extends IBaseView> extends SettingItem<T> {

    public MoreSettingItem(T view, DHChannel channel) {
        super(view, builder(view, channel));
    }

    private static AlarmItemBuilder builder(IBaseView view, DHChannel channel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", channel);
        return new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.device_manager_more_setting))
                .setTargetClass(DeviceMoreSettingActivity.class).setBundle(bundle).setEnable(!channel.isShared());
    }
}
