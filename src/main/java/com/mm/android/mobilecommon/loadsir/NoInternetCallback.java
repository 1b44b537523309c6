package com.mm.android.mobilecommon.loadsir;

import com.kingja.loadsir.callback.Callback;
import com.mm.android.mobilecommon.R;

/** A page's "no network, tap to retry" state; a tap on it reloads. */
public class NoInternetCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.loadsir_no_internet;
    }
}
