package com.mm.android.devicehomemodule.constract;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.ArrayList;

/** One group: its name and its member devices, channels and accessories. */
public interface GroupManagerContract {
    interface Presenter extends MvpPresenter {
        /** Reads the group's id ("group_id", -1 for a new group). */
        void initParams(Intent intent);

        void loadDevices();

        void initViewData();

        void modifyGroupName(Activity activity, String name);

        void saveGroup(String name);
    }

    interface IView extends IBaseView {
        /** The devices not in the group, and the group's members. */
        void setItems(ArrayList<MultiItemEntity> groups, ArrayList<MultiItemEntity> selects);

        void setName(String name);

        void setSaveEnabled(boolean enabled);

        void setTitleText(int res);

        void finish();
    }
}
