package com.mm.android.easy4ip.me.settings.view;

/**
 * The push channel page as its presenter sees it.
 */
public interface UserPushStrategyView {
    /** Whether the Google row is the chosen one (else Huawei's). */
    boolean isGoogleSelected();

    void closeView();

    void showToastRes(int resId);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
