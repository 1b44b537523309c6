package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.things.CallRecordInfo;

import java.util.List;

/**
 * The calls of a door lock or intercom (DHDEVICE_INFO of the intent), newest first, a page at a
 * time.
 */
public interface CallRecordContract {
    interface Presenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        /** Loads the newest page again, from the start. */
        void refresh();

        /** Loads the next page. */
        void loadMore();
    }

    interface View2 extends IBaseView {
        /** Adds a page of calls to the list. */
        void showCallRecords(List<CallRecordInfo> infoList);

        void showEmptyView(boolean show);

        void stopRefresh();

        void exitPage();
    }
}
