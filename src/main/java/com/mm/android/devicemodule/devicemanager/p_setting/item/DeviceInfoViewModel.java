/*
 * Holds the header of a settings page: a name, a model and a bundle of ids. getName uses the
 * bundle to find the live name in the device cache, and onClick passes it to the information page.
 * The protected constructor and getArgs let a subclass put other ids in the bundle before getName
 * reads it.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceBaseInfoActivity;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

/**
 * The head of a settings page: the name and model of the channel (device, accessory); a tap opens
 * its information page.
 */
public class DeviceInfoViewModel {
    private final Activity activity;
    private final String name;
    private final String model;
    private final Bundle args = new Bundle();

    public DeviceInfoViewModel(Activity activity, DHChannel channel) {
        // A channel with no device attached shows an empty model.
        this(activity, channel.getChannelName(), channel.getDhDevice() == null ? "" : channel.getDhDevice().getDeviceModelName(), channel.getDeviceId());
        args.putString("channel_id", channel.getChannelId());
    }

    protected DeviceInfoViewModel(Activity activity, String name, String model, String deviceId) {
        this.activity = activity;
        this.name = name;
        this.model = model;
        args.putString("device_id", deviceId);
    }

    protected Bundle getArgs() {
        return args;
    }

    /** The name the cache now holds (a rename changes it), else the one given. */
    public String getName() {
        DeviceCacheManager cache = UnifiedApi.getDeviceCacheManager();
        String deviceId = args.getString("device_id");
        DHAp ap = cache.getAp(deviceId, args.getString("ap_id"));
        DHChannel channel = cache.getChannel(deviceId, args.getString("channel_id"));
        DHDevice device = cache.getDevice(deviceId);
        // Picks the most specific cached entity first: an accessory when ap_id is set and cached,
        // then the channel, then the device. For example, a renamed channel with no ap_id shows
        // its cached name. The name given to the constructor is used only when none of these is
        // cached.
        return ap != null ? ap.getApName() : channel != null ? channel.getChannelName() : device != null ? device.getName() : name;
    }

    public String getModel() {
        return model;
    }

    public void onClick(View view) {
        activity.startActivity(new Intent(activity, DeviceBaseInfoActivity.class).putExtras(args));
    }

    public void onDestroy() {
    }
}
