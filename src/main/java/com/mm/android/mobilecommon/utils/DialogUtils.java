package com.mm.android.mobilecommon.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

    /** Whether a dialog of the activity is on screen. */
    public static boolean hasShowingDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
