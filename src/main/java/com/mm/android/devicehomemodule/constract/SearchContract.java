package com.mm.android.devicehomemodule.constract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/** Searching the cached devices, channels, accessories and IoT items by name. */
public interface SearchContract {
    interface SearchView extends IBaseView {
    }
}
