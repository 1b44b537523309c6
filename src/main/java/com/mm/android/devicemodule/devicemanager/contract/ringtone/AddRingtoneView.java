package com.mm.android.devicemodule.devicemanager.contract.ringtone;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

public interface AddRingtoneView extends IBaseView {
    /** url: where the recording was uploaded. */
    void onRingtoneUploaded(String url);
}
