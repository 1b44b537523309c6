/*
 * Backs the model page: queryDeviceInfo asks the device-add manager about an SN and model, and on
 * a success reply tells the view whether the device is only to be bound, while generateQrCode
 * draws a text as a QR bitmap. The view is held weakly, so a reply that arrives after the page is
 * gone is dropped. The status read on reply comes from the DeviceAddInfo given through
 * setDeviceInfo, so that must be set before a success reply is handled.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.deviceaddmodule.contract.DeviceAddPresenterContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.ref.WeakReference;

/**
 * The model page: asks the cloud for the device's model, mode and state before the add goes on.
 */
public class DeviceAddPresenter implements DeviceAddPresenterContract.Presenter {
    private static final int QR_SIZE = 400;
    /**
     * Weak so that a pending cloud reply does not keep a closed page alive; each reply reads it
     * again and stops on null.
     */
    private final WeakReference<DeviceAddPresenterContract.View> viewRef;
    private DeviceAddInfo deviceInfo;

    public DeviceAddPresenter(DeviceAddPresenterContract.View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void setDeviceInfo(DeviceAddInfo info) {
        deviceInfo = info;
    }

    @Override
    public void queryDeviceInfo(String sn, String model) {
        DeviceAddManager.getInstance().getDeviceInfo(sn, model, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                DeviceAddPresenterContract.View view = viewRef.get();
                // Any what other than 1 counts as failure and is ignored, so the view hears
                // nothing on error.
                if (view == null || msg.what != 1) {
                    return;
                }
                // In local mode an online device is only bound; else the add goes by its mode.
                view.onBind(UnifiedApi.getAppProvider().getAppType() == 1
                        && DeviceAddInfo.Status.online.name().equals(deviceInfo.getStatus()));
            }
        });
    }

    /** The QR code of the text as a black-on-white bitmap, or null without a text. */
    @Override
    public Bitmap generateQrCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            // The matrix is QR_SIZE on each side, so its cells map one-to-one onto the bitmap's
            // pixels.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major order: the cell at x=3, y=2 lands at index 2*400+3 = 803; set
                    // cells are black and the rest white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 stores no alpha, which a black-and-white code does not need, and uses two
            // bytes per pixel.
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            // A text the writer cannot encode, such as one too long for a QR code, yields null
            // just like an empty text.
            return null;
        }
    }
}
