/*
 * Splits the page that relates chimes to a doorbell into a presenter and a view. The presenter
 * takes the page's intent, loads chimes and relates the chosen ones or a third-party chime. The
 * view shows the chimes offered and closes with their ids.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Relating more chimes (or a third-party chime) to a doorbell.
 */
public interface RelateNewChimeContract {
    interface Presenter extends MvpPresenter {
        void handleIntent(Intent intent);

        void loadChimes();

        void relateChimes(List<RelateChimeInfo> chimes);

        int getThirdPartyChimeIndex();

        void relateThirdPartyChime(int capability);
    }

    interface View extends IBaseView {
        void updateAvailableChimes(List<RelateChimeInfo> chimes);

        void finishWithChimeIds(ArrayList<String> chimeIds);
    }
}
