package com.mm.android.devicemodule.devicemainpage.contract.mid;

import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** The device detail page's device, its children and the operations on them. */
public interface DeviceMidPresenter extends MvpPresenter {
    DHDevice getDevice();

    void setDevice(DHDevice device);

    /** Reloads the device from the cloud. */
    void updateDevice(String deviceId);

    void refreshData();

    boolean isCurrentDevice(String deviceId);

    boolean checkApPaired(String deviceId, String apId);

    /** Deletes a child (itemId, or all of childType's children with position -1). */
    void deleteItem(int position, String itemId, String deviceId, boolean force, DeviceMainPageHelper.ChildType childType);

    void ignoreAlarmSound();

    boolean isAlarmSwitchAllowed();

    boolean isDeviceDisabled();

    boolean isSirenRunning();

    void toggleSiren();

    void updateSirenState();

    void loadAlarmState(String id);

    void setAlarmSwitch(boolean checked, String id);

    void loadLargeDiagramState(String id);

    void setLargeDiagramSwitch(boolean checked, String id);

    /** Talk: starts or stops talking with the device (the password of an encrypted stream, or ""). */
    void submitInput(String input);
}
