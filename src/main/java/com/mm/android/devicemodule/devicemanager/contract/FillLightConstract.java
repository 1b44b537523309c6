/*
 * Pairs a view and a presenter for the fill light level. The view shows loading, the loaded level
 * and the chosen level. The presenter reads the channel from the Intent, loads the level and saves
 * a new one. returnResult hands a level back to the opening page.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The fill light's level (1 to 5) of a channel.
 */
public interface FillLightConstract {
    interface IView extends IBaseView {
        void setLoading(boolean loading);

        void onSensitivityLoaded(int result);

        void updateSelection(int level);

        void returnResult(int level);

        void showContent(boolean hasData);
    }

    interface IPresenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        void loadFillLightLevel();

        void saveFillLightLevel(int level);
    }
}
