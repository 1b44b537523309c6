/*
 * Meant to run on a worker thread. Decodes the file into a bitmap, copies its ARGB pixels into an
 * array and hands them to ZXing, then reports one outcome, success or failure, to the callback on
 * that same thread.
 */
package com.mm.android.mobilecommon.qrcode.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Looks for a QR code in a picture file, such as one picked from the album.
 */
public class ScanTask implements Runnable {
    private final String path;
    private final ScanCallback callback;

    public ScanTask(String path, ScanCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null path, a missing file or one that is not a picture all end in onScanFailed.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.onScanFailed();
            return;
        }
        // One int per pixel: a 1080 x 1920 picture needs 2,073,600 ints, about 8 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            callback.onScanSuccess(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))));
        } catch (NotFoundException e) {
            callback.onScanFailed();
        }
    }
}
