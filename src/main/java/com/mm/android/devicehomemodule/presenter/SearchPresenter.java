/*
 * Searches the cached devices, channels, accessories and IoT items in memory, without any request.
 * searchDeviceLites returns only ids in DHDeviceLite records, and getDevice, getChannel and getAp
 * turn those ids back into cached objects.
 */
package com.mm.android.devicehomemodule.presenter;

import com.mm.android.devicehomemodule.constract.SearchContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceLite;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the cached devices, channels, accessories and IoT items whose names hold the text (case
 * ignored). A device whose own name matches comes with all its channels and accessories; else it
 * comes with the matching ones only.
 */
public class SearchPresenter<T extends SearchContract.SearchView> extends BasePresenter<T> {
    public SearchPresenter(T view) {
        super(view);
    }

    public List<DHDeviceLite> searchDeviceLites(String text) {
        List<DHDeviceLite> found = new ArrayList<>();
        // Blank or whitespace-only text returns nothing, instead of matching every name.
        if (text.trim().isEmpty()) {
            return found;
        }
        for (DHDevice device : UnifiedApi.getDeviceCacheManager().getDeviceList()) {
            // When the device name matches, every channel and accessory id is added without
            // checking its own name.
            boolean all = matches(device.getName(), text);
            List<String> channelIds = new ArrayList<>();
            for (DHChannel channel : device.getChannels() == null ? new ArrayList<DHChannel>() : device.getChannels()) {
                if (all || matches(channel.getChannelName(), text)) {
                    channelIds.add(channel.getChannelId());
                }
            }
            List<String> apIds = new ArrayList<>();
            for (DHAp ap : device.getAps() == null ? new ArrayList<DHAp>() : device.getAps()) {
                if (all || matches(ap.getApName(), text)) {
                    apIds.add(ap.getApId());
                }
            }
            // A device whose name matches is returned even with no channels or accessories. For
            // "door", a device "Garage" with a channel "Front Door" gives a record holding only
            // that channel's id.
            if (all || !channelIds.isEmpty() || !apIds.isEmpty()) {
                DHDeviceLite lite = new DHDeviceLite();
                lite.setDeviceId(device.getDeviceId());
                lite.setChannelIdList(channelIds);
                lite.setApIdList(apIds);
                found.add(lite);
            }
        }
        return found;
    }

    public List<DHIot> searchIots(String text) {
        List<DHIot> found = new ArrayList<>();
        for (DHIot iot : UnifiedApi.getDeviceCacheManager().getIotList()) {
            // Blank text gives an empty list, as in searchDeviceLites.
            if (!text.trim().isEmpty() && matches(iot.getName(), text)) {
                found.add(iot);
            }
        }
        return found;
    }

    public DHDevice getDevice(String deviceId) {
        return UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }

    public DHChannel getChannel(String deviceId, String channelId) {
        return UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
    }

    public DHAp getAp(String deviceId, String apId) {
        return UnifiedApi.getDeviceCacheManager().getAp(deviceId, apId);
    }

    public DHIot getIot(String deviceId, String productId) {
        for (DHIot iot : UnifiedApi.getDeviceCacheManager().getIotList()) {
            // Both ids must match; the first match is returned, or null if none.
            if (iot.getDeviceId().equals(deviceId) && iot.getProductId().equals(productId)) {
                return iot;
            }
        }
        return null;
    }

    private static boolean matches(String name, String text) {
        // Null names never match. The text is trimmed and both sides are lowercased with
        // Locale.ROOT, so " CAM " matches "Garage camera" whatever the device language.
        return name != null && name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }
}
