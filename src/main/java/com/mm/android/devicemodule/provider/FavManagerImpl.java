/*
 * Sends delete and rename requests for a channel's collection points. Each request is a task
 * handed to DeviceCloud.submit with the caller's callback, and the task yields Boolean.TRUE only
 * after DeviceCloud.call returns without throwing.
 */
package com.mm.android.devicemodule.provider;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.unifiedapimodule.device.FavManager;

import org.json.JSONArray;

import java.util.List;

/** A channel's collection points through the cloud's "device.ptz.*CollectionPoint*" methods. */
public class FavManagerImpl implements FavManager {
    @Override
    public void deleteFavPoints(final String deviceId, final int channelIndex, final List<String> names, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // The channel index travels as text, so index 3 is sent as "3"; the names list becomes
            // one JSON array with one entry per name.
            DeviceCloud.call("device.ptz.DeleteCollectionPoints", DeviceCloud.params("deviceId", deviceId, "channelId",
                    String.valueOf(channelIndex)).put("names", new JSONArray(names)));
            return Boolean.TRUE;
        });
    }

    @Override
    public void renameFavPoint(final String deviceId, final int channelIndex, final String oldName, final String newName, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // The point is addressed by its current name under "name", with the new one under
            // "newName".
            DeviceCloud.call("device.ptz.RenameCollectionPoint", DeviceCloud.params("deviceId", deviceId, "channelId",
                    String.valueOf(channelIndex), "name", oldName, "newName", newName));
            return Boolean.TRUE;
        });
    }
}
