/*
 * Splits the ringtone page into a presenter and a view. The presenter takes the intent in
 * initData, reports which abilities the device has, and loads the ring and the volume separately.
 * Each load has its own loading, hide and failed calls on RingtoneView. Volumes are chosen by
 * their position in getVolumeNames.
 */
package com.mm.android.devicemodule.devicemanager.constract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A doorbell's ring and ring volume.
 */
public interface RingtoneContract {
    interface Presenter extends MvpPresenter {
        void initData(Intent intent);

        boolean hasRingtoneAbility();

        boolean hasVolumeAbility();

        boolean isReadOnly();

        void loadRingtoneConfig();

        void loadRingtoneVolume();

        List<RingstoneConfig.RingBean> getRingList();

        int getSelectedRingIndex();

        /** position: in getRingList. */
        void setRingtone(int position);

        ArrayList<String> getVolumeNames();

        int getSelectedVolumeIndex();

        void setVolume(int position);
    }

    interface RingtoneView extends IBaseView {
        void showConfigLoading();

        void hideConfigLoading();

        void setConfigName(String name);

        void showConfigLoadFailed();

        void showVolumeLoading();

        void hideVolumeLoading();

        void setVolumeName(String volume);

        void showVolumeLoadFailed();
    }
}
