package com.mm.android.olddevicemodule.share.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.olddevicemodule.view.ChannelSelectActivity;

/**
 * Opens the old-device pages.
 */
public class ActivityNavigator {
    public static void navigate(Activity activity, Class<? extends Activity> page, Bundle extras) {
        activity.startActivity(new Intent(activity, page).putExtras(extras));
    }

    /** Lets the user pick one of the device's channels; the result's "channelNum" is its number. */
    public static void toChannelSelect(Activity activity, String deviceId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChannelSelectActivity.class).putExtra("device_id", deviceId), requestCode);
    }
}
