package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/** The AI human / vehicle detection page of a channel. */
public interface AIHumanCarContract {
    interface IView extends IBaseView {
        void onAbilityLoadFailed();

        void showAbilityInfo(String info);
    }
}
