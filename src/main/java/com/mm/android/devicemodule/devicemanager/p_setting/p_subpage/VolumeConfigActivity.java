/*
 * Fills the single-value config page for the speaker volume. The presenter offers the five levels
 * in VALUES. It reads and writes the choice as the device config key "volume" through the model's
 * getDeviceConfig and setDeviceConfig.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.SingleConfigPresenter;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The volume of the device's speaker, in five steps (device_id in the intent).
 */
public class VolumeConfigActivity extends BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>> {
    /**
     * Levels as strings from 1 to 5; the chosen one is sent to the device exactly as written.
     */
    static final ArrayList<String> VALUES = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5"));

    @Override
    BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>>.ConfigInfo createConfigInfo() {
        // The volume string fills the first two fields; the third is empty, where the siren page
        // passes its seconds text.
        return new ConfigInfo(getString(R.string.device_volume), getString(R.string.device_volume), "", getString(R.string.device_volume_hint));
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
                model.getDeviceConfig(deviceId, "volume", callback);
            }

            @Override
            protected void writeValue(String deviceId, String value, MessageCallback callback) {
                model.setDeviceConfig(deviceId, "volume", value, callback);
            }
        };
    }
}
