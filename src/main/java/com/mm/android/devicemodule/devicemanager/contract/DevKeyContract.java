package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Context;
import android.content.Intent;

import com.mm.android.devicemodule.devicemanager.entity.DevKeyGroupInfo;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;

import java.util.List;

/**
 * The keys of a door lock channel (DHCHANNEL_INFO of the intent), grouped by kind.
 */
public interface DevKeyContract {
    interface Presenter extends MvpPresenter {
        void init(Intent intent);

        DHChannel getChannel();

        boolean isLoaded();

        void loadKeys();

        DevKeyInfo getKey(int groupPosition, int childPosition);

        /** The edit page saved (isDelete false) or deleted the key. */
        void onKeyResult(DevKeyInfo keyInfo, boolean isDelete);
    }

    interface DevKeyView extends IBaseView {
        void refreshGroups(List<DevKeyGroupInfo> groups);

        void setEmptyVisible(boolean visible);

        void onError(int errorCode);

        void finishPage();

        void bindListeners();

        Context getContext();
    }
}
