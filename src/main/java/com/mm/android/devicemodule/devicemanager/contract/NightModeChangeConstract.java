/*
 * Pairs a view with a presenter for the night mode. The view has one show and one select method
 * per night mode. The presenter reads the channel from the Intent, loads the offered modes,
 * records a pick and saves it.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The night mode of a channel, picked among those its device offers.
 */
public interface NightModeChangeConstract {
    /**
     * The four constants line up in order with the view's four show and select pairs.
     */
    enum NightModeType {Intelligent, FullColor, Infrared, Off}

    interface IView extends IBaseView {
        void showAutoButton();

        void showFullColorButton();

        void showInfraredButton();

        void showOffButton();

        void selectAutoMode();

        void selectFullColorMode();

        void selectInfraredMode();

        void selectOffMode();

        /**
         * Modes travel as a String here and in selectNightMode, not as NightModeType.
         */
        void returnModeResult(String result);
    }

    interface IPresenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        void loadNightModes();

        void selectNightMode(String mode);

        void saveNightMode();

        boolean isModeUnchanged();
    }
}
