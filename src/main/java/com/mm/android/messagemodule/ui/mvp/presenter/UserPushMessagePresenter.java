/*
 * Loads the personal messages in pages of 20 from the message service and remembers the last id
 * received so loadMore can continue from it. Results are handed to the view only while the view is
 * alive and active, with arg1 telling a fresh first page (0) from a further page (1).
 */
package com.mm.android.messagemodule.ui.mvp.presenter;

import android.os.Message;

import com.mm.android.messagemodule.ui.mvp.contract.MessageListContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

/**
 * Loads the account's personal messages page by page from the message service.
 */
public class UserPushMessagePresenter<T extends MessageListContract.MessageListView> extends BasePresenter<T>
        implements MessageListContract.MessageListPresenter {
    static final int PAGE_SIZE = 20;
    /**
     * Stays -1 until a non-empty page arrives; after that it holds the id of the last message on
     * the newest page.
     */
    private long lastId = -1;
    /**
     * Makes onShown load only the first time; later showings keep the list as it is.
     */
    private boolean loaded;


    public UserPushMessagePresenter(T view) {
        super(view);
    }

    @Override
    public void onShown(String page) {
        if (!loaded) {
            loaded = true;
            refresh();
        }
    }

    @Override
    public void onHidden(String page) {
    }

    @Override
    public void refresh() {
        // Always asks from -1, whatever page was loaded last, so the answer replaces the list.
        load(-1, 0);
    }

    @Override
    public void loadMore() {
        // Continues from lastId. Before any page has arrived, this asks for the same -1 first page
        // but appends it.
        load(lastId, 1);
    }

    private void load(long fromId, final int more) {
        UnifiedApi.getMessageService().getUserPushMessages(fromId, PAGE_SIZE, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // A result that arrives after the view is gone or inactive is dropped.
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    List<UniUserPushMessageInfo> page = (List<UniUserPushMessageInfo>) msg.obj;
                    if (!page.isEmpty()) {
                        // An empty page leaves lastId as it was, so the next loadMore asks for the
                        // same page again.
                        lastId = page.get(page.size() - 1).getId();
                    }
                    // Only successful results are marked 0 or 1 here; a failure keeps the error
                    // code the service put in arg1.
                    msg.arg1 = more;
                }
                view.handleMessageResult(msg);
            }
        });
    }
}
