package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/** The linkage siren page of an accessory (detector): one switch row. */
public interface LinkageScoutSirenContract {
    interface IView extends IBaseView {
    }
}
