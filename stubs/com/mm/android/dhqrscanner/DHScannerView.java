/*
 * Stand-in for the vendor's camera QR scanner view (com.mm.android.dhqrscanner, not published);
 * see BaseScannerView.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.util.AttributeSet;

public class DHScannerView extends BaseScannerView {
    public DHScannerView(Context context) {
        super(context);
    }

    public DHScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
