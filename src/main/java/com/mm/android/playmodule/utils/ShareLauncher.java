package com.mm.android.playmodule.utils;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

/** Opens the page where a device is shared with other accounts (its detail page). */
public final class ShareLauncher {
    private ShareLauncher() {
    }

    public static void startDeviceShare(Activity activity, String deviceId, int channelIndex, int requestCode) {
        ARouter.getInstance().build("/DHDeviceModule/activity/DeviceDetailActivity")
                .withString("device_id", deviceId).withInt("channel_id", channelIndex).navigation(activity, requestCode);
    }
}
