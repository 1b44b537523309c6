package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * A device's switchable abilities (white light, siren linkage, AI detections ...), on or off,
 * for one channel or (channelId null) the device itself. Both calls reply with a Boolean: the
 * state read, or whether the device took the new state.
 */
public interface DeviceAbilityService {
    void getAbilityStatus(String deviceId, String channelId, String ability, MessageCallback callback);

    void setAbilityStatus(String deviceId, String channelId, String ability, boolean enable, MessageCallback callback);

    /** A page is done with the service; the service keeps nothing for a page (its callbacks are the page's to cancel). */
    default void release() {
    }
}
