package com.mm.android.devicehomemodule.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.p_home.item.ApItem;
import com.mm.android.devicehomemodule.p_home.item.ChannelItem;
import com.mm.android.devicehomemodule.p_home.item.DeviceEntity;
import com.mm.android.devicehomemodule.p_home.item.PlaceholderItem;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Names and helpers of the device home page.
 */
public class DeviceHomeHelper {
    /** Preference of the list mode (a DeviceMode type), kept per user as DEVICE_MODE_KEY + "_" + user id. */
    public static final String DEVICE_MODE_KEY = "device_home_mode";

    /** The DeviceModeChangeEvent bundle's mode type. */
    public static final String KEY_DEVICE_MODE = "key_device_mode";

    /** The sort page's request code. */
    public static final int REQUEST_CODE_SORT = 100;

    /** What a tap on a home list item asks for. */
    public enum ClickType {
        PREVIEW, PLAY_ALL, MORE_OPTIONS, MID_DETAIL, DEV_SETTINGS, AP_SETTINGS, HELP, WIFI_STATE, POWER_STATE, SIGNAL,
        LOCK_STATE, CLOUD_STATE, SD_STATE, UPGRADE_STATE, CHILD_UNFOLD, CANCEL_ALARM, BLUETOOTH_LOCK, IOT_SET_PROpPERTIES,
        IOT_RN_INFO, CAMERA_ACTION
    }

    /** The home list's row kinds (an item's type is its ordinal). */
    public enum AdapterItemType {
        TYPE_LEVEL_DEVICE_TITLE, TYPE_LEVEL_CHANNEL, TYPE_LEVEL_AP, TYPE_LEVEL_SMALL_IPC, TYPE_LEVEL_SMALL_IOT,
        TYPE_LEVEL_GATEWAY, TYPE_LEVEL_CHANNEL_PLACEHOLDER, TYPE_LEVEL_AP_PLACEHOLDER, TYPE_LEVEL_DEVICE_PLACEHOLDER,
        TYPE_LEVEL_NB_DS11, TYPE_LEVEL_BLUTTOOTH_LOCK_SMALL, TYPE_LEVEL_BLUETOOTH_LOCK, TYPE_LEVEL_SPACE, TYPE_LEVEL_END_TIP
    }

    /** One row per accessory of the entity (large mode). */
    public static List<MultiItemEntity> getApItems(DeviceEntity entity) {
        List<MultiItemEntity> items = new ArrayList<>();
        for (DHAp ap : entity.getAps()) {
            items.add(new ApItem(ap));
        }
        return items;
    }

    /** One row per channel of the entity (large mode). */
    public static List<MultiItemEntity> getChannelItems(DeviceEntity entity) {
        List<MultiItemEntity> items = new ArrayList<>();
        for (DHChannel channel : entity.getChannels()) {
            items.add(new ChannelItem(channel));
        }
        return items;
    }

    /** The accessories three to a row, the last row filled with empty cells (small mode). */
    public static List<MultiItemEntity> getSmallApItems(DeviceEntity entity) {
        List<MultiItemEntity> items = getApItems(entity);
        while (items.size() % 3 != 0) {
            items.add(new PlaceholderItem(AdapterItemType.TYPE_LEVEL_AP_PLACEHOLDER));
        }
        return items;
    }

    /** The channels two to a row, the last row filled with an empty cell (small mode). */
    public static List<MultiItemEntity> getSmallChannelItems(DeviceEntity entity) {
        List<MultiItemEntity> items = getChannelItems(entity);
        if (items.size() % 2 != 0) {
            items.add(new PlaceholderItem());
        }
        return items;
    }

    /** The door lock's state on a card: hidden without one, dimmed when offline. */
    public static void showLockState(TextView view, String onlineStatus, String lockState) {
        view.setVisibility(TextUtils.isEmpty(lockState) ? View.GONE : View.VISIBLE);
        view.setEnabled(!"offline".equalsIgnoreCase(onlineStatus));
        view.setText(DHDevice.LockState.beClosed.name().equals(lockState) ? R.string.home_lock_state_locked
                : R.string.home_lock_state_unlocked);
    }

    /** An accessory cell: its name, online or offline, armed state, and whether it is shared. */
    public static void setApInfo(Context context, DHAp ap, TextView nameText, TextView offlineText, TextView defendText, ImageView shareImage) {
        nameText.setText(ap.getApName());
        nameText.setCompoundDrawablesWithIntrinsicBounds(0, DeviceMainPageHelper.getApIconRes(ap.getApType()), 0, 0);
        boolean offline = "offline".equalsIgnoreCase(ap.getDhDevice().getStatus()) || DHAp.ApStatus.offline.name().equals(ap.getApStatus());
        offlineText.setVisibility(offline ? View.VISIBLE : View.GONE);
        defendText.setVisibility(offline ? View.GONE : View.VISIBLE);
        defendText.setText(DeviceMainPageHelper.getApStatusStringRes(ap));
        shareImage.setVisibility(ap.isShared() ? View.VISIBLE : View.GONE);
    }
}
