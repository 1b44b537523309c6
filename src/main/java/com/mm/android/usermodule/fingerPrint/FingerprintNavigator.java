/*
 * Opens the fingerprint screens. startFingerprintIdentify starts the identify activity with no
 * extras. startFingerprintGuide builds a Bundle describing a dialog, and a flag string chooses the
 * icon, title, tip and left and right button labels stored under fixed keys. The finished Bundle
 * is attached to the Intent under a single extra key before the guide activity is started.
 */
package com.mm.android.usermodule.fingerPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.usermodule.R;

/**
 * 类描述：指纹帮助
 */
public class FingerprintNavigator {

    public static void startFingerprintIdentify(Activity activity) {
        Intent intent = new Intent(activity, FingerprintIdentifyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * flag must not be null, because a switch on a null String throws NullPointerException. An
     * unrecognised flag still starts the guide, but its Bundle holds only the flag and none of the
     * dialog keys.
     */
    public static void startFingerprintGuide(Activity activity, String flag) {
        Intent intent = new Intent(activity, FingerprintGuideActivity.class);
        Bundle bundle = new Bundle();

        // The raw flag is stored before the switch, so it is present for every value, including
        // unknown ones.
        bundle.putString("Flag", flag);
        switch (flag) {
            case "first":
                // An icon id of 0 is used by the text-only dialogs. The verification and retry
                // cases put a fingerprint drawable here instead.
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", activity.getResources().getString(R.string.user_fingerprint_app_fingerprint_login));
                bundle.putString("commonTips", activity.getResources().getString(R.string.user_fingerprint_do_you_open_fingerprint_login));
                bundle.putString("commonLeftBtnText", activity.getResources().getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", activity.getResources().getString(R.string.common_button_open));
                break;
            case "second":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", activity.getString(R.string.common_alert_hint));
                bundle.putString("commonTips", activity.getString(R.string.user_fingerprint_open_fingerprint_login_help_hints));
                // An empty string fills a button slot that has no label. In this case only the
                // right button gets text.
                bundle.putString("commonLeftBtnText", "");
                bundle.putString("commonRightBtnText", activity.getString(R.string.common_button_know));
                break;
            case "third":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", activity.getString(R.string.user_touch_login_not_using_touch_id));
                bundle.putString("commonTips", activity.getString(R.string.user_touch_login_please_turn_on_touch_id_in_system_settings));
                bundle.putString("commonLeftBtnText", activity.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", activity.getString(R.string.common_button_setting));
                break;
            // VERIFY_FINGERPRINT and TRY_AGAIN differ only in the tip text. Both have the
            // fingerprint icon, an empty title and only a left cancel label.
            case "VERIFY_FINGERPRINT":
                bundle.putInt("commonIcon", R.drawable.user_module_btn_fingerprint_small);
                bundle.putString("commonTitle", "");
                bundle.putString("commonTips", activity.getString(R.string.user_touch_login_please_verify_touch_id));
                bundle.putString("commonLeftBtnText", activity.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", "");
                break;
            case "TRY_AGAIN":
                bundle.putInt("commonIcon", R.drawable.user_module_btn_fingerprint_small);
                bundle.putString("commonTitle", "");
                bundle.putString("commonTips", activity.getString(R.string.user_account_safe_fingerprint_try_again));
                bundle.putString("commonLeftBtnText", activity.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", "");
                break;
            // Too many failed attempts leaves a single confirm label on the right, with an empty
            // left label.
            case "UP_TO_MAXIXUM_WRONG_TIMES":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", activity.getString(R.string.common_alert_hint));
                bundle.putString("commonTips", activity.getString(R.string.user_touch_login_please_login_using_pwd_for_too_many_failed_attempts));
                bundle.putString("commonLeftBtnText", "");
                bundle.putString("commonRightBtnText", activity.getString(R.string.common_button_confirm));
                break;
            case "FORBIT_FINGERPRINT":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", activity.getString(R.string.user_account_safe_fingerprint_login));
                bundle.putString("commonTips", activity.getString(R.string.user_account_safe_do_you_close_fingerprint_login));
                bundle.putString("commonLeftBtnText", activity.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", activity.getString(R.string.common_button_confirm));
                break;
            default:
                break;

        }

        // The Bundle is nested as one extra rather than spread into separate extras, so the
        // receiver must fetch it by this key before it can read the individual fields.
        intent.putExtra("HELP_TO_ACT", bundle);
        activity.startActivity(intent);
    }
}
