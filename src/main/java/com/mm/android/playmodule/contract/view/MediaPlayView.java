package com.mm.android.playmodule.contract.view;

import androidx.fragment.app.FragmentActivity;

/**
 * A play screen as its presenters see it: its activity, its dialogs and toasts.
 */
public interface MediaPlayView {
    FragmentActivity getFragmentActivity();

    /** A confirm dialog's button was pressed; tag 0 leaves the screen. */
    void onConfirmClick(int tag);

    void dismissDialogFragments();

    void showToastResourceError(int resId);

    void onToastMessage(String text);

    void showPasswordErrorDialog(int retryTimesLeft, boolean openDialogNotSystem, boolean showStatusBarBg);

    void showErrorDialog(int remainingTimes, int errorMessage, boolean openDialogNotSystem, boolean showStatusBarBg);
}
