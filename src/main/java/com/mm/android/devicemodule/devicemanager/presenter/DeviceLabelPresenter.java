/*
 * Supplies the data for a device label page: serial number, model, security code, IMEI and a QR
 * code that encodes them. The constructor reads device_id from the host activity's intent, so the
 * view's context must be an Activity. Every getter then works from the cached device and falls
 * back to an empty string or null when the device was not found.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.devicemodule.devicemanager.contract.DeviceLabelContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The label of a cached device, its QR code drawn with zxing.
 */
public class DeviceLabelPresenter<T extends DeviceLabelContract.View> extends BasePresenter<T> implements DeviceLabelContract.Presenter {
    private DHDevice device;

    public DeviceLabelPresenter(T view) {
        super(view);
        // The cast requires the view's context to be an Activity; the device is loaded before any
        // getter can run.
        dispatchIntentData(((Activity) view.getContextInfo()).getIntent());
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        device = UnifiedApi.getDeviceCacheManager().getDevice(intent.getStringExtra("device_id"));
    }

    @Override
    public Bitmap getDeviceCodeBitmap() {
        // With serial X1, model M and no security code this gives {SN:X1,DT:M}; with code S it
        // gives {SN:X1,DT:M,SC:S}.
        String code = "{SN:" + getDeviceSn() + ",DT:" + getDeviceType() + (TextUtils.isEmpty(getScCode()) ? "" : ",SC:" + getScCode()) + "}";
        try {
            // The matrix is requested at 240 by 240 pixels.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                // The pixels are stored row by row: index i maps to x = i % width and y = i /
                // width, so with width 240, i = 481 is (1, 2).
                pixels[i] = matrix.get(i % matrix.getWidth(), i / matrix.getWidth()) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure returns null, so callers must handle a missing bitmap.
            return null;
        }
    }

    @Override
    public String getDeviceType() {
        return device == null ? "" : device.getDeviceModel();
    }

    @Override
    public String getDeviceSn() {
        return device == null ? "" : device.getDeviceId();
    }

    @Override
    public String getScCode() {
        return device == null ? null : device.getScCode();
    }

    @Override
    public boolean needShowScCode() {
        // The security code is shown only when the app type is 1.
        return UnifiedApi.getAppProvider().getAppType() == 1;
    }

    @Override
    public boolean hasScCodeAbility() {
        return device != null && device.hasAbility("SCCode");
    }

    @Override
    public boolean showEmptyScCode() {
        // An empty security code row is shown exactly when the device has the SCCode ability.
        return hasScCodeAbility();
    }

    @Override
    public String getImei() {
        return device == null ? null : device.getImei();
    }

    @Override
    public String getLabelFileName() {
        // Built from the serial number, so an unknown device gives just "label_".
        return "label_" + getDeviceSn();
    }
}
