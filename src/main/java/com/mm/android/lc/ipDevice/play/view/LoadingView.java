package com.mm.android.lc.ipDevice.play.view;

/** A screen that shows a loading state while it waits for the device (e.g. a record query). */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
