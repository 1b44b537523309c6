/*
 * Sets up a single-value config page for the device's alarm duration. createConfigInfo gives its
 * texts: the alarm duration name twice, the seconds unit and a hint. createConfigPresenter gives a
 * presenter that offers the fixed choices and reads and writes the device's "alarmDuration"
 * config.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.SingleConfigPresenter;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How long the device alarms for, in seconds (device_id in the intent).
 */
public class AlarmDurationConfigActivity extends BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>> {
    /**
     * These are the choices the presenter lists, held as strings of seconds from 30 up to 600,
     * that is ten minutes.
     */
    static final ArrayList<String> VALUES = new ArrayList<>(Arrays.asList("30", "60", "120", "180", "300", "600"));

    @Override
    BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>>.ConfigInfo createConfigInfo() {
        return new ConfigInfo(getString(R.string.device_manager_alarm_duration), getString(R.string.device_manager_alarm_duration), getString(R.string.mobile_common_second), getString(R.string.alarm_duration_hint));
    }

    @Override
    SingleConfigPresenter<SingleConfigContract.IView> createConfigPresenter() {
        return new SingleConfigPresenter<SingleConfigContract.IView>(this) {
            @Override
            protected ArrayList<String> getValues() {
                return VALUES;
            }

            @Override
            protected void readValue(String deviceId, MessageCallback callback) {
                // Reading and writing use the same "alarmDuration" key, and the device id comes
                // from the presenter.
                model.getDeviceConfig(deviceId, "alarmDuration", callback);
            }

            @Override
            protected void writeValue(String deviceId, String value, MessageCallback callback) {
                model.setDeviceConfig(deviceId, "alarmDuration", value, callback);
            }
        };
    }
}
