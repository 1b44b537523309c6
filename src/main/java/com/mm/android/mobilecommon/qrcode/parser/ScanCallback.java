package com.mm.android.mobilecommon.qrcode.parser;

import com.google.zxing.Result;

/**
 * The outcome of looking for a code in a picture.
 */
public interface ScanCallback {
    void onScanSuccess(Result result);

    void onScanFailed();
}
