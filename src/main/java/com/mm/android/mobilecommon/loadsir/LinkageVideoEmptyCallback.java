package com.mm.android.mobilecommon.loadsir;

import com.kingja.loadsir.callback.Callback;
import com.mm.android.mobilecommon.R;

/** The linkage page's empty state: no camera recorded the alarm. */
public class LinkageVideoEmptyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.loadsir_linkage_video_empty;
    }
}
