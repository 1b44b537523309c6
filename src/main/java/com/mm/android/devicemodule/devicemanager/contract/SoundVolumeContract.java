package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;
import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The abnormal-sound volume page: five levels, saved by their label.
 */
public interface SoundVolumeContract {
    interface Presenter extends MvpPresenter {
        void initData(Intent intent);

        /** Shows the volume the page was opened with ("SOUND_VOLUME"), else loads it. */
        void initVolume(Bundle extras);

        void loadSoundVolume();

        boolean isVolumeChanged(int index);

        void saveSoundVolume(String volume);
    }

    interface View extends IBaseView {
        /** The level of a label, -1 for none. */
        int findVolumeIndex(String volume);

        /** -1: the volume could not be loaded. */
        void onVolumeIndexChanged(int index);

        void returnVolume(String volume);
    }
}
