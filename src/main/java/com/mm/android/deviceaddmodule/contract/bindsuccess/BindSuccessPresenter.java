package com.mm.android.deviceaddmodule.contract.bindsuccess;

import com.mm.android.mobilecommon.entity.AddApResult;

/**
 * Renames the paired accessory in the cloud, then ends the add.
 */
public interface BindSuccessPresenter {
    void setApResult(AddApResult result);

    void confirmDeviceName();
}
