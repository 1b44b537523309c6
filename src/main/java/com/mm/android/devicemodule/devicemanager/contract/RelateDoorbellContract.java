package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.List;

/**
 * The doorbells a chime (device_id of the intent) rings for.
 */
public interface RelateDoorbellContract {
    interface Presenter extends MvpPresenter {
        void handleIntent(Intent intent);

        void loadDoorbells();
    }

    interface View extends IBaseView {
        /** The doorbells' names (none: the empty page). */
        void showDoorbells(List<String> doorbells);

        /** The doorbells came already (no second load needed). */
        default boolean isDataReady() {
            return false;
        }
    }
}
