package com.mm.android.devicemodule.devicemanager.helper;

import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/** What the signed-in account may do with a device, and what kind a device is. */
public class DeviceHelper {

    /** The account app's user manages devices (local mode has no device management). */
    public static boolean hasPermission() {
        return UnifiedApi.getAppProvider().getAppType() == 0;
    }

    public static boolean isGateway(DHDevice device) {
        return DeviceCapabilityUtils.isGatewayDevice(device);
    }
}
