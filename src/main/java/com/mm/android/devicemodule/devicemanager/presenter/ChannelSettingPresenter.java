/*
 * Adapts the device settings presenter to one channel. parseArguments lets the parent read the
 * device id first, then looks the channel up in the cache. refreshData reads the cache again and
 * replaces both the channel and the inherited device. onDeviceRefreshed runs it after the parent's
 * handling, then passes the device on to a view that implements the channel view.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.AbilityContract;
import com.mm.android.devicemodule.devicemanager.contract.ChannelSettingContract;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The settings page of a channel (device_id + channel_id of the page's arguments, from the device
 * cache); deleting it deletes its device.
 */
public class ChannelSettingPresenter<T extends AbilityContract.AbilityView> extends DeviceSettingPresenter<T> implements ChannelSettingContract.IPresenter {
    private String channelId;
    private DHChannel channel;

    public ChannelSettingPresenter(T view) {
        super(view);
    }

    @Override
    public boolean parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // channelId is kept even when the lookup fails, so refreshData can try again later.
        channelId = arguments == null ? null : arguments.getString("channel_id");
        channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
        return channel != null;
    }

    @Override
    public DHChannel getChannel() {
        return channel;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public boolean hasStorageService() {
        // The match is exact and case-sensitive against the "using" constant; a missing channel
        // gives false.
        return channel != null && DHChannel.StorageStatus.using.name().equals(channel.getStorageStrategyStatus());
    }

    @Override
    public boolean hasExtraService() {
        return channel != null && DHChannel.HumanStrategyStatus.using.name().equals(channel.getHumanStrategyStatus());
    }

    @Override
    public void refreshData() {
        DHChannel cached = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
        // A cache miss keeps the current channel and device.
        if (cached != null) {
            channel = cached;
            // Taking the device from the channel keeps the two objects in step.
            device = cached.getDhDevice();
        }
    }

    @Override
    protected void onDeviceRefreshed(DHDevice device) {
        super.onDeviceRefreshed(device);
        refreshData();
        // instanceof is false for a null view, so a closed page is skipped.
        if (viewRef.get() instanceof ChannelSettingContract.IView) {
            ((ChannelSettingContract.IView) viewRef.get()).handleDevice(device);
        }
    }
}
