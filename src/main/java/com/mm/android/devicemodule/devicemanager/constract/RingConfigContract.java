/*
 * Pairs the ring configuration page with its presenter. The presenter reads the intent, supplies
 * the page's texts and capabilities, and loads, sets or deletes rings by index. The view receives
 * the loaded RingstoneConfig, or the outcome of a pick.
 */
package com.mm.android.devicemodule.devicemanager.constract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;

/**
 * The custom rings of a device ("TYPE" reply: its voice replies): list, pick, delete, record new.
 */
public interface RingConfigContract {
    interface Presenter extends MvpPresenter {
        void parseIntent(Intent intent);

        boolean isSelectable();

        boolean isCustomRingSupported();

        int getTitleRes();

        int getSubmitText();

        int getDeleteTip();

        int getLimitTip();

        void requestRingtones();

        void setRingtone(int index, String name);

        void deleteRingtone(int index);
    }

    interface View extends IBaseView {
        void showRingtones(RingstoneConfig config);

        void finishWithRingtone(String name, boolean success);
    }
}
