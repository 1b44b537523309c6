/*
 * The presenter reads the doorbell from the Intent and loads its chimes into the view's list. It
 * unlinks a single chime and opens the ring setting or the new-chime page.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;

import java.util.List;

/**
 * The chimes a doorbell rings.
 */
public interface RelateChimeContract {
    interface Presenter extends MvpPresenter {
        void handleIntent(Intent intent);

        void loadChimes();

        /**
         * Takes the whole RelateChimeInfo from the list, not a position.
         */
        void cancelRelate(RelateChimeInfo chime);

        /** The new chimes' page answered (request 205). */
        void onChimesRelated(Intent data);

        void goToRingConfig();

        void goToRelateNewChime();
    }

    interface View extends IBaseView {
        void showChimeList(List<RelateChimeInfo> chimes);
    }
}
