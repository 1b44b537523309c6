/*
 * Stand-in for the vendor's QR scanner view (com.mm.android.dhqrscanner, not published). It keeps
 * the scanner's state (scanning, flash) and hands decoded text to the listener; the host has no
 * camera, so the view itself shows nothing and only decodeFrame feeds it.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BaseScannerView extends FrameLayout {
    public interface OnDecodeResultListener {
        void onDecodeResult(String result, byte[] rawData, int width, int height);
    }

    private OnDecodeResultListener listener;
    private boolean scanning;
    private boolean flashLight;

    public BaseScannerView(Context context) {
        super(context);
    }

    public BaseScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleDecodeResuleListener(OnDecodeResultListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setFlashLight(boolean on) {
        flashLight = on;
    }

    public boolean isFlashLightOn() {
        return flashLight;
    }

    public void release() {
        stopScan();
        flashLight = false;
        listener = null;
    }

    /** A camera preview frame (NV21). While scanning, a code found in it stops the scan and goes to the listener. */
    public void decodeFrame(byte[] yuv, int width, int height) {
        if (!scanning || listener == null) {
            return;
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false))));
            stopScan();
            listener.onDecodeResult(result.getText(), yuv, width, height);
        } catch (NotFoundException e) {
            // no code in this frame
        }
    }
}
