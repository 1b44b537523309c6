package com.mm.android.easy4ip.share.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Small checks the main screen and the Me tab share.
 */
public class ShareHelper {
    public static final String KEY_EXPERIENCE_PLAN_CONFIRMED = "userExperiencePlanConfirmed";

    /** The head icon is fetched only while the phone is online. */
    public static boolean canLoadHeadIcon() {
        return NetworkUtils.isNetworkAvailable(UnifiedApi.getAppProvider().getAppContext());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the user has answered the user-experience plan (the settings dot goes away then). */
    public static boolean isExperiencePlanConfirmed() {
        return PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext()).getBoolean(KEY_EXPERIENCE_PLAN_CONFIRMED);
    }
}
