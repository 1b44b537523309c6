package com.mm.android.devicehomemodule.views;

import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;

/** A switch of a home card was turned (CAMERA_ACTION: the camera cover). */
public interface MoreSettingListener {
    void onSwitchChanged(String deviceId, String channelId, boolean isOpen, DeviceHomeHelper.ClickType result);
}
