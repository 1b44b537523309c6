package com.mm.android.devicemodule.devicemanager.contract.ringtone;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Uploads a recorded ringtone; the view then names it.
 */
public interface AddRingtonePresenter extends MvpPresenter {
    void uploadRingtone(byte[] audio);
}
