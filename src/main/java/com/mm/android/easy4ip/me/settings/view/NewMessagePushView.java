package com.mm.android.easy4ip.me.settings.view;

/**
 * The message push settings page as its presenter sees it: the push switch (whose state also
 * shows or hides the period row), the push period and its picker, progress and toasts.
 */
public interface NewMessagePushView {
    void setPushEnabled(boolean isEnable);

    boolean isPushSelected();

    boolean isBusy();

    void showProgress(String content);

    void hideProgress();

    void finishView();

    void showTextToast(String message);

    void showErrorToast(String message, int errorCode);

    void showTip(String toast);

    void refresh();

    void onStateChanged(boolean state);

    /** Shows and keeps the period "HH:mm-HH:mm". */
    void showPeriod(String timeRange);

    void showPeriodSelectDialog(int hourBegin, int minuteBegin, int hourEnd, int minuteEnd);
}
