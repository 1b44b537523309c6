package com.mm.android.messagemodule.ui.mvp.contract;

import android.os.Message;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * A message list page and its presenter.
 */
public interface MessageListContract {

    interface MessageListView extends IBaseView {
        /** A page of messages arrived (what 1; arg1 1 = a further page) or loading failed. */
        void handleMessageResult(Message msg);
    }

    interface MessageListPresenter extends MvpPresenter {
        /** The page named by its class became visible; the first time, it loads. */
        void onShown(String page);

        void onHidden(String page);

        void refresh();

        void loadMore();
    }
}
