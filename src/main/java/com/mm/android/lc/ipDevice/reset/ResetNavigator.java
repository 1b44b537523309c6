/*
 * Static helpers that build the next reset step's fragment and put it in R.id.content of the
 * caller's FragmentManager, adding each step to the back stack with slide animations. The replace
 * flag of show decides whether the current step is popped first.
 */
package com.mm.android.lc.ipDevice.reset;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.NET_OUT_DESCRIPTION_FOR_RESET_PWD;
import com.mm.android.lc.ipDevice.R;

/**
 * Moves between the steps of a device password reset: description, reserved phone (3004),
 * code and new password, and the tip page for every other code.
 */
public class ResetNavigator {
    /**
     * Request codes read by the steps: 3004 opens the phone page, 3005 means no phone, 3006 a
     * phone mismatch and 3007 a finished reset.
     */
    public static final int CODE_INPUT_PHONE = 3004;
    public static final int CODE_NO_PHONE = 3005;
    public static final int CODE_PHONE_MISMATCH = 3006;
    public static final int CODE_RESET_DONE = 3007;

    public static void goResetPage(Fragment from, String mac, byte initStatus, byte resetWay, NET_OUT_DESCRIPTION_FOR_RESET_PWD description, boolean replace) {
        ResetPwdInfo info = new ResetPwdInfo();
        info.mac = mac;
        info.initStatus = initStatus;
        info.resetWay = resetWay;
        // trim removes every char at or below a space, NULs included, so a description with no
        // phone leaves cellPhone empty.
        info.cellPhone = new String(description.szCellPhone).trim();
        info.qrCode = new String(description.szQrCode).trim();
        show(from, ResetGetDescFragment.newInstance(info), replace);
    }

    public static void handleErrorCode(Fragment from, int code) {
        // The only step shown without popping, so back returns to the page that hit the error.
        show(from, ResetTipFragment.newInstance(code, null, null), false);
    }

    public static void navigateWithInfo(Fragment from, ResetPwdInfo info) {
        show(from, ResetGetDescFragment.newInstance(info), true);
    }

    public static void navigateWithCode(Fragment from, int requestCode, ResetPwdInfo info) {
        // Only 3004 opens the phone page; any other code opens the tip page and hands it the info.
        show(from, requestCode == CODE_INPUT_PHONE ? ResetInputPhoneFragment.newInstance(requestCode, info)
                : ResetTipFragment.newInstance(requestCode, info, null), true);
    }

    public static void navigateToNext(Fragment from, int requestCode) {
        show(from, ResetTipFragment.newInstance(requestCode, null, null), true);
    }

    public static void navigateWithMessage(Fragment from, int requestCode, String message) {
        show(from, ResetTipFragment.newInstance(requestCode, null, message), true);
    }

    public static void navigateWithPhone(Fragment from, String phoneNumber, boolean isResetPhone, ResetPwdInfo info) {
        show(from, ResetPwdFragment.newInstance(phoneNumber, isResetPhone, info), true);
    }

    /** replace: the new step takes the place of the current one, which is not kept to go back to. */
    private static void show(Fragment from, Fragment to, boolean replace) {
        // With no FragmentManager (the fragment is not attached), nothing is shown.
        if (from.getFragmentManager() == null) {
            return;
        }
        if (replace) {
            from.getFragmentManager().popBackStack();
        }
        // commitAllowingStateLoss lets this run after the state has been saved, where commit would
        // throw.
        from.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left,
                        R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out)
                .replace(R.id.content, to).addToBackStack(null).commitAllowingStateLoss();
    }
}
