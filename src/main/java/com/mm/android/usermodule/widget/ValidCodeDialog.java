package com.mm.android.usermodule.widget;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.usermodule.R;

/**
 * Tells that the cloud sends no more codes to the account for now (error 2026: too many asked
 * for); tagged by what was asked ("GetValidCodeToPhone" or "GetValidCodeToEmail").
 */
public class ValidCodeDialog {

    public static void show(FragmentActivity activity, String tag) {
        new LCAlertDialog.Builder(activity)
                .setTitle(R.string.common_hint)
                .setMessage("GetValidCodeToPhone".equals(tag) ? R.string.user_verify_valid_code_too_many_to_phone : R.string.user_verify_valid_code_too_many_to_email)
                .setRightButton(R.string.common_confirm, null)
                .build().show(activity.getSupportFragmentManager(), tag);
    }
}
