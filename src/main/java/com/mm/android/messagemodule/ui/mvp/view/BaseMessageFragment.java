/*
 * Shows messages in a pull-to-refresh list that can be pulled both ways: pulling down calls the
 * presenter's refresh, and pulling up calls loadMore. The presenter's answer comes back through
 * handleMessageResult, which replaces the list on a first page, leaves appending to the subclass
 * on further pages, and shows a toast on failure. Subclasses supply the layout, the adapter and
 * the show and hide hooks, and setupViews must run before any result arrives.
 */
package com.mm.android.messagemodule.ui.mvp.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.ui.mvp.contract.MessageListContract;
import com.mm.android.messagemodule.ui.mvp.presenter.UserPushMessagePresenter;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list of messages: pulling down reloads, pulling up loads the next page.
 */
public abstract class BaseMessageFragment<E extends MessageListContract.MessageListPresenter, T> extends BaseMvpFragment<E>
        implements MessageListContract.MessageListView {
    protected PullToRefreshListView refreshListView;
    protected BaseListAdapter<T> messageAdapter;

    /**
     * Called once from setupViews with an empty list, which the adapter starts from.
     */
    protected abstract BaseListAdapter<T> createAdapter(ArrayList<T> msgList);

    protected abstract int getLayoutId();

    /**
     * Receives msg.obj from a further page; the subclass decides how to append it.
     */
    protected abstract void addMessages(Object messages);

    protected abstract void onPageShown();

    protected abstract void onPageHidden();

    @SuppressWarnings("unchecked")
    @Override
    public void createPresenter() {
        // Always creates a UserPushMessagePresenter, cast to E; this works only when E is a type
        // that presenter implements.
        presenter = (E) new UserPushMessagePresenter<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected void setupViews(View view) {
        // Creates both refreshListView and messageAdapter, which handleMessageResult and
        // scrollToTop use, so it has to run first.
        refreshListView = view.findViewById(R.id.message_list);
        // BOTH enables pulling from the top and from the bottom, so both listener methods can
        // fire.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        messageAdapter = createAdapter(new ArrayList<T>());
        refreshListView.setAdapter(messageAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                presenter.loadMore();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessageResult(Message msg) {
        // Ends the pull animation first, so it stops whether the load succeeded or failed.
        refreshListView.onRefreshComplete();
        if (msg.what == 1) {
            // arg1 0 marks a refresh, whose page replaces the adapter's data; any other value is a
            // further page.
            if (msg.arg1 == 0) {
                messageAdapter.setData((List<T>) msg.obj);
                messageAdapter.notifyDataSetChanged();
            } else {
                addMessages(msg.obj);
            }
        } else if (msg.obj instanceof BusinessException) {
            showToastInfo(ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, getActivity()));
        }
    }

    protected void scrollToTop() {
        // Selects the first row of the ListView inside the pull-to-refresh wrapper.
        refreshListView.getRefreshableView().setSelection(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards fragment show and hide changes to the subclass hooks, after the base class has
        // handled them.
        if (hidden) {
            onPageHidden();
        } else {
            onPageShown();
        }
    }
}
