package com.mm.android.devicehomemodule.helper;

import com.mm.android.oemconfigmodule.config.OemConfig;

/** The brand's device shop entry on the device pages. */
public class DeviceShopHelper {
    /** Hidden unless the brand has a shop (OEM switch "shop"). */
    public static boolean isShopHidden() {
        return !OemConfig.getInstance().isEnabled("shop");
    }
}
