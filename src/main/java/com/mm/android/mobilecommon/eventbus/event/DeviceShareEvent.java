package com.mm.android.mobilecommon.eventbus.event;

import android.os.Bundle;

/**
 * A change to the account's devices or channels that the device pages follow; the bundle carries
 * device_id, channel_id, ap_id or the channel (DATA_CHANNEL) as the code needs.
 */
public class DeviceShareEvent extends BaseEvent {
    public static final String DEVICE_LIST_CHANGED = "device_list_changed";
    public static final String REFRESH_DEVICE_LIST = "refresh_device_list";
    public static final String DEVICE_INFO_CHANGED = "device_info_changed";
    public static final String CHANNEL_INFO_CHANGED = "channel_info_changed";
    public static final String DEVICE_DELETE_ACTION = "device_delete_action";
    public static final String DEVICE_SETTING_CHANGED = "device_setting_changed";
    public static final String AP_PAIR_SUCCEED = "ap_pair_succeed";
    public static final String LIVE_SHARE = "live_share";
    public static final String SHOW_ADVERTISEMENT = "show_advertisement";
    public static final String REFRESH_THUMBNAIL = "refresh_thumbnail";
    public static final String TYPE = "device_share_event";

    private Bundle bundle = new Bundle();

    public DeviceShareEvent(String code) {
        super(code);
    }

    public DeviceShareEvent(String code, Bundle bundle) {
        super(code);
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
