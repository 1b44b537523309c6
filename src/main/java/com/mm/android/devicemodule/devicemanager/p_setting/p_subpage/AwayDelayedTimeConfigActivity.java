/*
 * Sets up a single-value config page for a gateway's away arming delay. It is opened through
 * start, with the device id as the intent's device_id extra. createConfigInfo supplies its texts:
 * the away delay name twice, the seconds unit and a hint. createConfigPresenter supplies a
 * presenter that lists the fixed choices and reads and writes the device's "awayDelay" config.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.SingleConfigPresenter;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How long a gateway waits before the away mode arms, in seconds (device_id in the intent).
 */
public class AwayDelayedTimeConfigActivity extends BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>> {
    /**
     * The choices are strings of seconds, starting at 0 and ending at 120, that is two minutes.
     */
    static final ArrayList<String> VALUES = new ArrayList<>(Arrays.asList("0", "15", "30", "60", "90", "120"));

    public static void start(Activity activity, String deviceId) {
        // Only the device id is passed; the current value is fetched later through readValue.
        activity.startActivity(new Intent(activity, AwayDelayedTimeConfigActivity.class).putExtra("device_id", deviceId));
    }

    @Override
    BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>>.ConfigInfo createConfigInfo() {
        return new ConfigInfo(getString(R.string.device_manager_away_delay), getString(R.string.device_manager_away_delay), getString(R.string.mobile_common_second), getString(R.string.device_manager_away_delay_hint));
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
                // Reading and writing use the same "awayDelay" key, so the page works on one
                // config of the device.
                model.getDeviceConfig(deviceId, "awayDelay", callback);
            }

            @Override
            protected void writeValue(String deviceId, String value, MessageCallback callback) {
                model.setDeviceConfig(deviceId, "awayDelay", value, callback);
            }
        };
    }
}
