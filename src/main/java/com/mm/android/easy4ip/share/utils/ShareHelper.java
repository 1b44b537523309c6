package com.mm.android.easy4ip.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mm.android.easy4ip.R;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * What the app's screens share: the account's country, one-time tips and flags, the main tabs'
 * look, and the way back to the login screen.
 */
public class ShareHelper {

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext());
    }

    /** The logged-in account's country. */
    public static String getCurrentCountry() {
        UniUserInfo user = UnifiedApi.getAccountProvider().getCurrentUser();
        return user.getCountry();
    }

    /** Takes note of a change of the account's country, so that it is handled once. */
    public static void onCountryChanged(String preCountry, String country) {
        if (country != null && !country.equals(preCountry)) {
            prefs().putString("user_pre_country", country);
        }
    }

    /** Reloads the device from the cloud, so that every screen shows its new state. */
    public static void updateDevice(Device device) {
        UnifiedApi.getDeviceProvider().refreshDevice(device.getDeviceId(), null);
    }

    public static boolean isFlagSet(String key) {
        return prefs().getBoolean(key);
    }

    /** Shows the tip the first time only. */
    public static void showTip(Activity activity, String key) {
        if (!isFlagSet(key)) {
            prefs().putBoolean(key, true);
            Toast.makeText(activity, R.string.share_setting_account_tip, Toast.LENGTH_LONG).show();
        }
    }

    /** Marks the current tab's indicator as selected and the others as not. */
    public static void updateTabs(TabHost tabHost, Context context) {
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View indicator = tabs.getChildTabViewAt(i);
            boolean selected = i == tabHost.getCurrentTab();
            indicator.setSelected(selected);
            if (indicator instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) indicator).getChildCount(); j++) {
                    ((ViewGroup) indicator).getChildAt(j).setSelected(selected);
                }
            }
        }
    }

    /**
     * Leaves the activity for the login screen; without autoLogin, the saved login is dropped
     * first.
     */
    public static void refreshLogin(Activity activity, boolean autoLogin) {
        if (!autoLogin) {
            UnifiedApi.getAccountProvider().logout();
        }
        UnifiedApi.getLoginModule().goToLogin(activity, null);
        activity.finish();
    }

    /** The head icon is fetched only while the phone is online. */
    public static boolean canLoadHeadIcon() {
        return NetworkUtils.isNetworkAvailable(UnifiedApi.getAppProvider().getAppContext());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the user has answered the user-experience plan (the settings dot goes away then). */
    public static boolean isExperiencePlanConfirmed() {
        return isFlagSet("userExperiencePlanConfirmed");
    }

    /** Whether a pushed message's payload is a notice (a personal message), not an alarm. */
    public static boolean isNoticeMessage(String payload) {
        try {
            return com.mm.android.mobilecommon.entity.message.UniMessageInfo.MsgType.UserPushMessage.name()
                    .equals(new org.json.JSONObject(payload).optString("msgType"));
        } catch (org.json.JSONException | NullPointerException e) {
            return false;
        }
    }
}
