package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;

/**
 * The alarm ringtone list of the device or of its accessories ("TYPE"): pick, delete, add.
 */
public interface RingtoneConfigContract {
    interface Presenter extends MvpPresenter {
        void initData(Intent intent);

        int getTitle();

        void loadRingtones();

        void setRingtone(int index, String name);

        void deleteRingtone(int index);
    }

    interface View extends IBaseView {
        void showRingtones(RingstoneConfig ringtones);

        void returnRingtoneResult(String name);
    }
}
