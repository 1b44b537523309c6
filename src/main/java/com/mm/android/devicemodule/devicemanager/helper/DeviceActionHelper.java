package com.mm.android.devicemodule.devicemanager.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.devicemanager.p_localstorage.SdcardFormatFragment;

/**
 * Opens the device settings' pages.
 */
public class DeviceActionHelper {
    public static void startActivityForResult(Activity activity, Class<?> page, Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, page).putExtras(extras), requestCode);
    }

    /** Opens the storage card's format page in place of from (back returns to it); capacity = {total, used}. */
    public static void openSdcardFormat(Fragment from, String deviceId, long[] capacity) {
        from.getParentFragmentManager().beginTransaction()
                .replace(from.getId(), SdcardFormatFragment.newInstance(deviceId, capacity))
                .addToBackStack(null)
                .commit();
    }
}
