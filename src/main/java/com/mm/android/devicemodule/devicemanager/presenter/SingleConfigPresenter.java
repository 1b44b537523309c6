/*
 * Reads one device setting through the subclass's readValue, records which of the getValues
 * choices it matches, and writes a picked choice through writeValue. dispatchIntentData must run
 * first to set deviceId. saveConfig must follow a successful loadConfig, because it reads the
 * choice list from configData. Both callbacks look the view up again and drop the reply when the
 * view is gone or inactive. Success is what == 1. On failure, a load shows a failed state and a
 * save shows an error tip.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.ArrayList;

/**
 * Reads one value of a device (device_id of the page's intent), offers the values it may take and
 * writes the one picked. Subclasses say which value: the choices, and the model calls that read
 * (obj = the value as text) and write it.
 */
public abstract class SingleConfigPresenter<T extends SingleConfigContract.IView> extends BasePresenter<T> {
    /** The choices and which one the device has (-1 = none of them). */
    public static class ConfigData {
        private final ArrayList<String> values;
        /**
         * Position in values. It is -1 when the device value is not among them, and it is updated
         * after each successful save.
         */
        private int currentIndex;

        ConfigData(ArrayList<String> values, int currentIndex) {
            this.values = values;
            this.currentIndex = currentIndex;
        }

        public ArrayList<String> getValues() {
            return values;
        }
    }

    protected final IDeviceModel model = new DeviceModel();
    protected String deviceId;
    private ConfigData configData;

    public SingleConfigPresenter(T view) {
        super(view);
    }

    protected abstract ArrayList<String> getValues();

    protected abstract void readValue(String deviceId, MessageCallback callback);

    protected abstract void writeValue(String deviceId, String value, MessageCallback callback);

    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public int getCurrentIndex() {
        // Returns 0 before any load and when the device value matched no choice, so the picker
        // starts on the first entry, e.g. currentIndex -1 gives 0.
        return configData == null ? 0 : Math.max(configData.currentIndex, 0);
    }

    public void loadConfig() {
        viewRef.get().showItemLoading(true);
        readValue(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.showItemLoading(false);
                // The item becomes clickable once the reply arrives, whether it succeeded or
                // failed.
                view.setItemClickable(true);
                if (msg.what == 1) {
                    // The value is matched as text, e.g. an Integer 2 becomes "2". String.valueOf
                    // turns a null obj into "null", which matches no choice and gives -1.
                    configData = new ConfigData(getValues(), getValues().indexOf(String.valueOf(msg.obj)));
                    view.showValue(String.valueOf(msg.obj));
                } else {
                    view.showLoadFailed();
                }
            }
        });
    }

    public void saveConfig(final int index) {
        // index is a position in the list stored by the last successful load.
        final String value = configData.values.get(index);
        viewRef.get().showProgressDialog();
        writeValue(deviceId, value, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                // The picker closes on both outcomes, but the stored index changes only on
                // success.
                view.dismissPickerDialog();
                if (msg.what == 1) {
                    configData.currentIndex = index;
                    view.showValue(value);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }

    public void release() {
        model.release();
    }
}
