package com.mm.android.mobilecommon.utils;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.mobilecommon.dialog.LCAlertDialog;

/**
 * Dialogs shown the same way from several screens.
 */
public class DialogUtils {

    /** A notice with a title, a message and one button. */
    public static LCAlertDialog showConfirmDialog(FragmentActivity activity, LCAlertDialog.ButtonClickListener listener,
                                                  String title, String message, String confirm) {
        LCAlertDialog dialog = new LCAlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setRightButton(confirm, listener)
                .build();
        dialog.show(activity.getSupportFragmentManager(), "DialogUtils");
        return dialog;
    }
}
