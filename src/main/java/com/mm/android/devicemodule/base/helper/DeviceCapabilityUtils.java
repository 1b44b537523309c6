package com.mm.android.devicemodule.base.helper;

import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * What this edition of the app offers and what kind a device is, for the device pages.
 */
public class DeviceCapabilityUtils {

    /** Easy4ip is the overseas edition: no domestic advertisement, family or plug-in pages. */
    public static boolean isOverseas() {
        return true;
    }

    /** Whether an offline channel links to a help page (this edition shows its offline time). */
    public static boolean isHelpSupported() {
        return false;
    }

    /** An alarm hub (ARC catalog). */
    public static boolean isArcDevice(DHDevice device) {
        return device != null && DHDevice.DeviceCatalog.ARC.name().equals(device.getCatalog());
    }

    public static boolean isArcOnline(DHDevice device) {
        return device != null && device.isOnline();
    }

    /** A gateway (IHG catalog, or one the cloud gives the AGW ability). */
    public static boolean isGatewayDevice(DHDevice device) {
        return device != null && (DHDevice.DeviceCatalog.IHG.name().equalsIgnoreCase(device.getCatalog()) || device.hasAbility("AGW"));
    }

    /** A device still reached the old Easy4IP way rather than through the platform. */
    public static boolean isLegacyDevice(DHDevice device) {
        return device != null && DHDevice.AccessType.Easy4IP.name().equalsIgnoreCase(device.getAccessType());
    }
}
