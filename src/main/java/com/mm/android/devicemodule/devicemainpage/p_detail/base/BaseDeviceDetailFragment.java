package com.mm.android.devicemodule.devicemainpage.p_detail.base;

import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailFragmentContract;

/**
 * The device detail page whose variants say which operations the device offers: the alarm
 * (ignore the alarm sound), talk, the siren, the scene mode and the network states.
 */
public abstract class BaseDeviceDetailFragment<T extends DeviceDetailFragmentContract.Presenter> extends BaseDetailMidFragment<T> {
    public abstract boolean hasAlarm();

    public abstract boolean hasAudioTalk();

    public abstract boolean hasSceneMode();

    public abstract boolean hasNetwork();

    @Override
    public boolean hasIgnoreAlarm() {
        return hasAlarm();
    }

    @Override
    public boolean hasTalk() {
        return hasAudioTalk();
    }

    @Override
    public boolean hasMode() {
        return hasSceneMode();
    }

    @Override
    public boolean hasStateLayout() {
        return hasNetwork();
    }
}
