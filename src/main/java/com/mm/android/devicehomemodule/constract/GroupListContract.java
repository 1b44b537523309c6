package com.mm.android.devicehomemodule.constract;

import android.app.Activity;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHGroup;

import java.util.List;

/** The group list: shows the groups, opens one (or a new one) and deletes one. */
public interface GroupListContract {
    interface Presenter extends MvpPresenter {
        void loadGroups();

        void refreshGroups();

        void onDeviceListUpdated();

        /** Opens the group at position, or a new group for -1. */
        void openGroupManager(Activity activity, int position);

        void deleteGroup(int position);
    }

    interface IView extends IBaseView {
        void setGroups(List<DHGroup> groups);
    }
}
