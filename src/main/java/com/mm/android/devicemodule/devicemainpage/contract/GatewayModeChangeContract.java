package com.mm.android.devicemodule.devicemainpage.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** Changing a gateway's scene mode (a DHDevice.SceneMode name). */
public interface GatewayModeChangeContract {
    interface IView extends IBaseView {
        void setModeTitle(String modeTitle);

        void setModeTip(String modeTip);

        void setModeIllustration(int drawableId);

        void selectHomeMode(boolean active);

        void selectAwayMode(boolean active);

        void selectDisarmMode(boolean active);

        void setTipSetVisible(boolean active);

        /** Asks to arm mode; modeName tells what it arms. */
        void showArmConfirmDialog(String mode, String modeName);
    }

    interface IPresenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        DHDevice getDevice();

        void refreshDevice(String deviceId);

        /** Names the accessories mode arms, then asks to confirm. */
        void confirmChangeMode(String mode);

        void changeMode(String mode);
    }
}
