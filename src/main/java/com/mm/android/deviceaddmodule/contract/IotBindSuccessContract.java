/*
 * The view holds the editable name that the presenter reads and sets, and it is told when binding
 * is complete.
 */
package com.mm.android.deviceaddmodule.contract;

/**
 * Naming the bound IoT device.
 */
public interface IotBindSuccessContract {
    interface View {
        void onBindComplete(boolean isModify);

        void setDeviceName(String deviceName);

        String getDeviceName();
    }

    interface Presenter {
        void modifyDeviceName();

        void finishBind(boolean isBack);
    }
}
