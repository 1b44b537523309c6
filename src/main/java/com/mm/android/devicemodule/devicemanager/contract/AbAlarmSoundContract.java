package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The abnormal-sound alarm page: its switch and how loud a sound must be.
 */
public interface AbAlarmSoundContract {
    interface AbAlarmSoundPresenter extends MvpPresenter {
        void initData(Intent intent);

        boolean isReadOnly();

        boolean isSoundVolumeSupported();

        void loadAbAlarmSound();

        void loadSoundVolume();

        void setAbAlarmSoundEnable(boolean enable);
    }

    interface AbAlarmSoundView extends IBaseView {
        /** emitByUser: the user changed it (the volume row follows it). */
        void updateSwitchState(boolean selected, boolean emitByUser);

        void showVolumeValue(String volume);

        void showSwitchLoading();

        void hideSwitchLoading();

        void showSwitchLoadFailed();

        void showVolumeLoading();

        void hideVolumeLoading();

        void showVolumeLoadFailed();
    }
}
