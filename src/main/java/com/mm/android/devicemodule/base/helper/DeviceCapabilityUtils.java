package com.mm.android.devicemodule.base.helper;

import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.oemconfigmodule.config.OemConfig;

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

    /** Whether schedules may only be set day by day (this edition also offers workday and every-day modes). */
    public static boolean supportsCustomPeriodOnly() {
        return false;
    }

    /** A device without channels whose going offline the cloud reports (a gateway). */
    public static boolean supportsOfflineEvent(DHDevice device) {
        return isGatewayDevice(device);
    }

    /** A device still reached the old Easy4IP way rather than through the platform. */
    public static boolean isLegacyDevice(DHDevice device) {
        return device != null && DHDevice.AccessType.Easy4IP.name().equalsIgnoreCase(device.getAccessType());
    }

    /** The device log switch (RD or RDv2 ability) of an owned device. */
    public static boolean canShowDeviceLog(DHDevice device) {
        return device != null && (device.hasAbility("RD") || device.hasAbility("RDv2")) && !device.isShare();
    }

    public static boolean canShowChannelLog(DHChannel channel) {
        return channel != null && canShowDeviceLog(channel.getDhDevice());
    }

    /** Reboot (Reboot ability) of an owned device. */
    public static boolean canShowDeviceReboot(DHDevice device) {
        return device != null && device.hasAbility("Reboot") && !device.isShare();
    }

    public static boolean canShowChannelReboot(DHChannel channel) {
        return channel != null && canShowDeviceReboot(channel.getDhDevice());
    }

    /** Time zone and summer time (TimeZone ability) of an online device. */
    public static boolean isDeviceTimeZoneSupported(DHDevice device) {
        return device != null && device.hasAbility("TimeZone") && device.isOnline();
    }

    public static boolean isChannelTimeZoneSupported(DHChannel channel) {
        return channel != null && isDeviceTimeZoneSupported(channel.getDhDevice());
    }

    /** Date and time format (TimeFormat ability) of an online device. */
    public static boolean isDeviceTimeFormatSupported(DHDevice device) {
        return device != null && device.hasAbility("TimeFormat") && device.isOnline();
    }

    public static boolean isChannelTimeFormatSupported(DHChannel channel) {
        return channel != null && isDeviceTimeFormatSupported(channel.getDhDevice());
    }

    /** The sound and light alarm (SLAlarm ability). */
    public static boolean isSupportSoundLightAlarm(DHDevice device) {
        return device != null && device.hasAbility("SLAlarm");
    }

    /** Image flip (FrameReverse ability of the channel or its device). */
    public static boolean isSupportSurfaceFlip(DHChannel channel) {
        return channel != null && channel.hasAbilityInDevice("FrameReverse");
    }
    /** The channel lets its audio encoding (sound in the stream) be switched off. */
    public static boolean isSupportAudioEncodeControl(DHChannel channel) {
        return channel != null && (channel.hasAbilityInDevice("AudioEncodeControl") || hasAudioEncodeV2Ability(channel));
    }

    /** The channel itself has the second version of the audio switch (it also mutes recordings). */
    public static boolean hasAudioEncodeV2Ability(DHChannel channel) {
        return channel != null && channel.hasAbility("AudioEncodeControlV2");
    }

    /** The channel's device model has the second version of the audio switch. */
    public static boolean isAudioEncodeV2Model(DHChannel channel) {
        return channel != null && channel.getDhDevice() != null && channel.getDhDevice().hasAbility("AudioEncodeControlV2");
    }

    /** The brand shares whole devices rather than channels. */
    public static boolean isDeviceLevelShare() {
        return OemConfig.getInstance().isEnabled("deviceLevelShare");
    }

    /** A device without video (no channel) has no video to encrypt. */
    public static boolean isVideoEncryptionHidden(DHDevice device) {
        return device == null || (device.getChannelNum() == 0 && device.getChannels().isEmpty());
    }

    /** Whether the local recording plan offers the choice of the recorded stream (this edition does). */
    public static boolean isStreamTypeSettingEnabled() {
        return true;
    }
}
