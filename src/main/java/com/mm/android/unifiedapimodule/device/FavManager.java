package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.List;

/**
 * A channel's saved PTZ points (collection points), named. Replies what 1 with Boolean true when
 * done, what 0 with the error code in arg1.
 */
public interface FavManager {
    void deleteFavPoints(String deviceId, int channelIndex, List<String> names, MessageCallback callback);

    void renameFavPoint(String deviceId, int channelIndex, String oldName, String newName, MessageCallback callback);
}
