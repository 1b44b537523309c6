package com.mm.android.mobilecommon.common;

/**
 * App-wide keys (events, extras, preferences) and the flags that screens share while running.
 */
public class LCConfiguration {
    public static final String ACCOUNT_BIND_SUCCESS = "account_bind_success";
    public static final String EVENT_USER_REFRESH = "event_user_refresh";
    public static final String EVENT_REFRESH_AVATAR = "event_refresh_avatar";
    public static final String EVENT_RESET_AVATAR = "event_reset_avatar";
    public static final String KEY_SWITCH_TO_FIRST_TAB = "key_switch_to_first_tab";
    public static final String KEY_FIRST_TAB_SELECTED = "key_first_tab_selected";
    public static final String IS_RESET_DEVICE_PWD = "is_reset_device_pwd";
    public static final String PARAM_STRING_REQUEST_CODE = "param_string_request_code";
    public static final String IS_FORCE_MTS = "is_force_mts";
    public static final String KEY_FORCE_MTS = "key_force_mts";
    public static final String IS_AUTH_SKIP = "is_auth_skip";

    /** True while a doorbell call page is playing. */
    public static boolean isCallPlaying;
    /** True while the SOS alarm page is shown. */
    public static boolean isSosPageShowing;
}
