/*
 * Fills the single-value config page for the device's date format. The presenter offers the three
 * patterns in FORMATS. It reads and writes the choice with the model's getTimeFormat and
 * setTimeFormat, rather than through a named config key as the siren and volume pages do.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.SingleConfigPresenter;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The date format the device shows on its picture (device_id in the intent).
 */
public class TimeFormatActivity extends BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>> {
    /**
     * Date patterns in java.text.SimpleDateFormat letters, sent to the device as written; they
     * differ only in order: year first, month first, or day first.
     */
    static final ArrayList<String> FORMATS = new ArrayList<>(Arrays.asList("yyyy-MM-dd", "MM-dd-yyyy", "dd-MM-yyyy"));

    @Override
    BaseSingleConfigActivity<SingleConfigPresenter<SingleConfigContract.IView>>.ConfigInfo createConfigInfo() {
        // The time format string is the first field and the date format string the second; an
        // empty string stands where the siren page passes its seconds text.
        return new ConfigInfo(getString(R.string.device_manager_time_format), getString(R.string.device_manager_date_format), "",
                getString(R.string.date_format_hint));
    }

    @Override
    SingleConfigPresenter<SingleConfigContract.IView> createConfigPresenter() {
        return new SingleConfigPresenter<SingleConfigContract.IView>(this) {
            @Override
            protected ArrayList<String> getValues() {
                return FORMATS;
            }

            @Override
            protected void readValue(String deviceId, MessageCallback callback) {
                model.getTimeFormat(deviceId, callback);
            }

            @Override
            protected void writeValue(String deviceId, String value, MessageCallback callback) {
                model.setTimeFormat(deviceId, value, callback);
            }
        };
    }
}
