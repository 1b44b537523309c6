package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;
import android.graphics.Bitmap;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The label of a device (device_id of the page's intent): its QR code, type, serial number, safety
 * code and IMEI, as printed on the device.
 */
public interface DeviceLabelContract {
    interface Presenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        /** The QR code "{SN:..,DT:..,SC:..}" that adding a device reads. */
        Bitmap getDeviceCodeBitmap();

        String getDeviceType();

        String getDeviceSn();

        String getScCode();

        /** Whether the label shows a safety code line even when the code is not known. */
        boolean needShowScCode();

        boolean hasScCodeAbility();

        boolean showEmptyScCode();

        String getImei();

        String getLabelFileName();
    }

    interface View extends IBaseView {
    }
}
