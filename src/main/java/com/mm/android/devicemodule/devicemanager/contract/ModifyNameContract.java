package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Renaming a device, one of its channels or an accessory (contract.modifyname.ModifyNamePresenter
 * and ModifyNameView callers point here).
 */
public interface ModifyNameContract {
    interface Presenter extends MvpPresenter {
        /** Reads device_id and channel_id or ap_id, and the current name (DEVICE_NAME). */
        void parseIntent(Intent intent);

        void saveName(String name);

        /** Whether the page renames a channel (rather than the device). */
        boolean canSave();

        void unInit();
    }

    interface View extends IBaseView {
        void showDeviceName(String deviceName);

        /** The name was saved: hands it back to the calling page and closes. */
        void returnResult();
    }
}
