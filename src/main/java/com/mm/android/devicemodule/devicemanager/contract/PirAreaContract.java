/*
 * The presenter reads the device from the Intent, loads its PIR area into the view as grid cells
 * and a radius, and saves an edited area.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The area a device's PIR sensor watches, read and set on the device.
 */
public interface PirAreaContract {
    interface PirAreaView extends IBaseView {
        void showPirArea(boolean[] cells, int radius);

        void setEditState(boolean editing);

        void onSaveCompleted();
    }

    interface PirAreaPresenter extends MvpPresenter {
        void parseIntent(Intent intent);

        boolean isPirSupported();

        void loadPirArea();

        /**
         * Takes the cells as a SparseBooleanArray of points, while showPirArea gives them to the
         * view as a boolean array.
         */
        void savePirArea(int radius, SparseBooleanArray points);

        DHDevice getDevice();

        void unInit();
    }
}
