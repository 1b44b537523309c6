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
    /** set once the view is gone, and once the fragment is; work that finishes later checks them */
    protected volatile boolean isDestroyView;
    protected volatile boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
    }

    @Override
    public void onDestroyView() {
        isDestroyView = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isDestroyView = false;
        initViews(view);
        initData();
    }

    public void createPresenter() {
    }

    protected void initViews(View view) {
    }

    protected void initData() {
    }

    public Context getHostContext() {
        return getActivity();
    }

    /** Attached to a live host, with its view still there. */
    public boolean isFragmentValid() {
        return isViewActive() && !isDestroyView;
    }

    /** Hides the soft keyboard the page's focused field opened. */
    public void hideSoftKeyboard() {
        View focused = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focused != null) {
            ((android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** Closes the screen the fragment is in. */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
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
