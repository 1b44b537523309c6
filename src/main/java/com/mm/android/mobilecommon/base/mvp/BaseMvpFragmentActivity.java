package com.mm.android.mobilecommon.base.mvp;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * Base of the MVP activities: onCreate sets the layout (initLayout), makes the presenter
 * (createPresenter), binds the views (initViews) and loads the data (initData).
 */
public class BaseMvpFragmentActivity<T extends MvpPresenter> extends BaseFragmentActivity implements IBaseView {
    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        createPresenter();
        if (initDataFirst()) {
            initData();
            initViews();
        } else {
            initViews();
            initData();
        }
    }

    /** True for a page whose views bind what initData makes (its lists' adapters). */
    protected boolean initDataFirst() {
        return false;
    }

    protected void initLayout() {
    }

    public void createPresenter() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    @Override
    public Context getContextInfo() {
        return this;
    }

    @Override
    public boolean isViewActive() {
        return !isFinishing() && !wasDestroyed();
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
