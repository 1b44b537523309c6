package com.mm.android.usermodule.base.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseFragment;

/**
 * A page whose views live in a view delegate (T, made from getDelegateClass when the view is
 * created): the fragment holds the logic, the delegate the layout and its widgets. After the
 * delegate is made, bindEvents and then initData run.
 */
public abstract class FragmentPresenter<T extends ViewDelegate> extends BaseFragment {
    protected T viewDelegate;

    protected abstract Class<? extends T> getDelegateClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            viewDelegate = getDelegateClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        viewDelegate.create(inflater, container);
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindEvents();
        initData();
    }

    protected void bindEvents() {
    }

    protected void initData() {
    }
}
