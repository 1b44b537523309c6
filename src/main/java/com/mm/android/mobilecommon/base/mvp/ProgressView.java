package com.mm.android.mobilecommon.base.mvp;

public interface ProgressView {
    void showProgress(int layoutId);

    void dismissProgress();
}
