/*
 * One event class for many device and pairing changes. The code string passed to BaseEvent says
 * what changed and is meant to be one of the constants here, though the constructor accepts any
 * string. An optional Bundle, attached with setBundle after construction, carries the ids that
 * subscribers read. Subscribers compare getCode with these constants and must check the bundle for
 * null before reading it.
 */
package com.mm.android.mobilecommon.eventbus.event;

import android.os.Bundle;

/**
 * Device and pairing changes posted on EventBus: the code names what changed, the bundle carries
 * the ids ("device_id", "ap_id", ...).
 */
public class ApPairEvent extends BaseEvent {
    public static final String ACTION_PAIR_REFRESH = "action_pair_refresh";
    public static final String ACTION_PAIR_SUCCESS = "action_pair_success";
    public static final String ACTION_REFRESH = "action_refresh";
    public static final String ADV_UPDATE_ACTION = "adv_update_action";
    public static final String AP_BIND_SUCCESS = "ap_bind_success";
    public static final String AP_BIND_SUCCESS_IN_DETAIL = "ap_bind_success_in_detail";
    public static final String AP_PAIRED_ACTION = "ap_paired_action";
    public static final String AP_PAIR_ERROR = "ap_pair_error";
    public static final String AP_PAIR_EVENT = "ap_pair_event";
    public static final String AP_REMOVED_ACTION = "ap_removed_action";
    public static final String CHANNEL_UPDATE_ACTION = "channel_update_action";
    public static final String COVER_UPDATE = "cover_update";
    public static final String DEVICE_ADDED_ACTION = "device_added_action";
    public static final String DEVICE_DISPLAY_SETTINGS_ACTION = "device_display_settings_action";
    public static final String DEVICE_LIST_UPDATE_ACTION = "device_list_update_action";
    public static final String DEVICE_MODE_CHANGED = "device_mode_changed";
    public static final String DEVICE_MODIFIED_ACTION = "device_modified_action";
    public static final String DEVICE_SETTING_DESTROYED = "device_setting_destroyed";
    public static final String EVENT_AP_PAIR = "event_ap_pair";
    public static final String EVENT_DEVICE_CHANGED = "event_device_changed";
    public static final String EVENT_DEVICE_STATE = "event_device_state";
    public static final String EVENT_REFRESH = "event_refresh";
    public static final String EXIT_MAIN_TAB_WEB = "exit_main_tab_web";
    public static final String MODE_CHANGE = "mode_change";
    public static final String MORE_SETTING_CLOSED = "more_setting_closed";
    public static final String REFRESH_ACTION = "refresh_action";
    /**
     * The same string as DeviceShareEvent.REFRESH_DEVICE_LIST, so only the event's class tells the
     * two apart.
     */
    public static final String REFRESH_DEVICE_LIST = "refresh_device_list";
    public static final String REFRESH_SINGLE_DEVICE = "refresh_single_device";
    public static final String SHOW_REFRESH_PANEL_ACTION = "show_refresh_panel_action";
    public static final String TLS_CHANGE = "tls_change";

    /**
     * Has no initial value, so it stays null until setBundle is called. DeviceShareEvent, by
     * contrast, starts with an empty Bundle.
     */
    private Bundle bundle;

    public ApPairEvent(String code) {
        super(code);
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Call this before posting the event, since subscribers read the bundle as soon as they
     * receive it.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
