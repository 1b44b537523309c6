package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * A device's search (flood) light: its mode and how long it stays on. The reads reply with a
 * ResponseMapInfo (the values the device offers by index, and the index set); the writes set an
 * index and reply Boolean.TRUE.
 */
public interface DeviceSettingService {
    void getLightMode(String deviceId, MessageCallback callback);

    void setLightMode(String deviceId, int index, MessageCallback callback);

    void getLightDuration(String deviceId, MessageCallback callback);

    void setLightDuration(String deviceId, int index, MessageCallback callback);
}
