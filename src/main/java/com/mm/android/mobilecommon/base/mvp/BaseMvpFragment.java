package com.mm.android.mobilecommon.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseFragment;

/**
 * Base of the MVP fragments: the presenter is made in onCreate (createPresenter), then the views
 * are bound (initViews) and the data loaded (initData) once the view exists.
 */
public class BaseMvpFragment<T extends MvpPresenter> extends BaseFragment implements IBaseView {
    protected T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    public void createPresenter() {
    }

    protected void initViews(View view) {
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
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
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
