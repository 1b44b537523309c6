package com.mm.android.devicehomemodule.helper;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The home page's add-device entry: adding by the device's code or by scanning its QR code.
 */
public class DeviceHomeDialogHelper {
    private final Fragment fragment;

    public DeviceHomeDialogHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens adding a device (scan: by its QR code, else by typing its code); gatewayId, when given,
     * is the gateway an accessory joins. The add flow takes no preset device type (the first argument).
     */
    public void showAddDialog(String deviceType, String gatewayId, boolean scan) {
        if (fragment.getActivity() == null) {
            return;
        }
        com.alibaba.android.arouter.facade.Postcard postcard = ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity")
                .withBoolean("device_add_is_sacn", scan);
        if (!TextUtils.isEmpty(gatewayId)) {
            postcard.withString("device_param", gatewayId);
        }
        postcard.navigation(fragment.getActivity());
    }
}
