package com.mm.android.devicemodule.devicemainpage.contract;

import android.content.Intent;

import com.mm.android.devicemodule.devicemainpage.p_detail.entity.ApGroupInfo;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.List;

/** Which accessories a gateway's scene mode arms. */
public interface GatewayModeConfigContract {
    interface IView extends IBaseView {
        void setModeConfigTip(String modeTipString);

        void showApList(List<ApGroupInfo> groups);

        void setSaveEnabled(boolean enabled);

        /** true: the gateway has no accessory to arm; false: the list could not be loaded. */
        void showEmptyView(boolean isDevice);
    }

    interface IPresenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        void loadApList();

        /** position counts the accessories of all groups in order. */
        void setApChecked(int position, boolean checked);

        void saveConfig();
    }
}
