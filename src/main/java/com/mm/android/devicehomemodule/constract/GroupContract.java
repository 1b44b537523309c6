package com.mm.android.devicehomemodule.constract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.List;

/** A group's name: typed, or picked from the suggested names. */
public interface GroupContract {
    interface GroupPresenter extends MvpPresenter {
        /** Reads the current name ("group_name"). */
        void dispatchIntentData(Intent intent);

        /** Picks the suggested name at position; -1 shows the suggestions and the current name. */
        void selectGroup(int position);
    }

    interface GroupView extends IBaseView {
        void showGroups(List<String> names);

        void showGroupName(String name);
    }
}
