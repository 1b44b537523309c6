package com.mm.android.devicemodule.devicemanager.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the device settings' pages.
 */
public class DeviceActionHelper {
    public static void startActivityForResult(Activity activity, Class<?> page, Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, page).putExtras(extras), requestCode);
    }
}
