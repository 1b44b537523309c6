package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** The voice interaction page of a device: its switch, and the weather and video message settings while it is on. */
public interface SpeechInteractionContract {
    interface Presenter extends MvpPresenter {
        /** Reads the device ("device_id") from the page's arguments. */
        void initArguments(Bundle arguments);

        DHDevice getDevice();
    }

    interface View extends IBaseView {
        /** Whether the settings that need voice interaction can be opened. */
        void showSettings(boolean showSettings);

        /** Voice interaction is now on (true) or off. */
        void setInteractionResult(boolean success);
    }
}
