/*
 * Holds the channel passed in the page's arguments. parseArguments reports whether there was one,
 * and the getters return null when there was not.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.ChannelMoreSettingContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * Holds the channel whose "more settings" page is open.
 */
public class ChannelMoreSettingPresenter<T extends ChannelMoreSettingContract.View> extends BasePresenter<T> implements ChannelMoreSettingContract.Presenter {
    private DHChannel channel;

    public ChannelMoreSettingPresenter(T view) {
        super(view);
    }

    @Override
    public boolean parseArguments(Bundle arguments) {
        // Null arguments or a missing key leave the channel null and make the method return false.
        channel = arguments == null ? null : (DHChannel) arguments.getSerializable("DHCHANNEL_INFO");
        return channel != null;
    }

    @Override
    public DHChannel getChannel() {
        return channel;
    }

    @Override
    public String getDeviceId() {
        return channel == null ? null : channel.getDeviceId();
    }
}
