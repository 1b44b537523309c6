package com.mm.android.deviceaddmodule.base;

import android.view.View;

/**
 * Base of the input and LAN pages of the add flow: BaseDevAddFragment under the names these pages
 * call (initView, showTip, isViewActive, setBackEnabled).
 */
public abstract class BaseFragment extends BaseDevAddFragment {
    private boolean backEnabled = true;

    protected void initView(View view) {
    }

    @Override
    protected void initViews(View view) {
        initView(view);
    }

    public void showTip(int resId) {
        showToastRes(resId);
    }

    public void showTipText(String text) {
        showToastText(text);
    }

    public boolean isViewActive() {
        return isAdded() && isViewAlive();
    }

    public void hideSoftKeyboard() {
        hideKeyboard();
    }

    /** false: back does not leave this page. */
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public boolean isBackPressBlocked() {
        return !backEnabled;
    }

    public int getLayoutId() {
        return 0;
    }
}
