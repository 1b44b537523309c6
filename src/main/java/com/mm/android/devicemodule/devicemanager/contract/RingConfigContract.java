/*
 * Splits the ring page into a presenter and a view. The presenter takes the page's intent, loads
 * the rings, and plays or saves one by its index. The view lists the rings and closes the page.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.RingsInfo;

import java.util.List;

/**
 * The ring a doorbell's chimes play.
 */
public interface RingConfigContract {
    interface Presenter extends MvpPresenter {
        void handleIntent(Intent intent);

        void loadRings();

        void playRing(int index);

        void saveRing(int index);
    }

    interface View extends IBaseView {
        void showRings(List<RingsInfo> rings);

        void finishActivity();
    }
}
