package com.mm.android.devicemodule.devicemainpage.contract;

import com.mm.android.devicemodule.devicemainpage.contract.mid.DeviceMidPresenter;
import com.mm.android.devicemodule.devicemainpage.contract.mid.DeviceMidView;

/** The full, limited and audio variants of the device detail page. */
public interface DeviceDetailFragmentContract {
    interface View extends DeviceMidView {
    }

    interface Presenter extends DeviceMidPresenter {
    }
}
