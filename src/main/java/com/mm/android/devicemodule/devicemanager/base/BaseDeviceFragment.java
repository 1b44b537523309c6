package com.mm.android.devicemodule.devicemanager.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Base of the device page fragments: the presenter is made in onCreate; once the view exists the
 * title bar is set up (initTitle, then setupTitle) and onViewsReady binds the views (initViews)
 * and loads the data (initData).
 */
public abstract class BaseDeviceFragment<T extends MvpPresenter> extends BaseFragment implements IBaseView {
    protected T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle(initTitle(view));
        onViewsReady();
    }

    public void createPresenter() {
    }

    protected View initTitle(View rootView) {
        return null;
    }

    protected void setupTitle(View titleView) {
    }

    protected void onViewsReady() {
        initPresenter();
        initViews(getView());
        initData();
    }

    /** Binds the page's presenter once its views exist. */
    protected void initPresenter() {
    }

    protected void initViews(View rootView) {
    }

    protected void initData() {
    }

    /** True when the fragment handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Context getContextInfo() {
        return getActivity();
    }

    @Override
    public boolean isViewActive() {
        return isAdded() && getView() != null && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void showToastInfo(int resId) {
        showToastRes(resId);
    }

    @Override
    public void showToastInfo(String text) {
        showToastText(text);
    }

    @Override
    public void showProgressDialog() {
        showProgress(R.layout.mobile_common_progress_dialog);
    }

    @Override
    public void dismissProgressDialog() {
        dismissProgress();
    }
}
