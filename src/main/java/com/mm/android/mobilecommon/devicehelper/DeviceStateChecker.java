package com.mm.android.mobilecommon.devicehelper;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceLite;

import java.util.List;

public class DeviceStateChecker {


    /**
     * Get device state id key
     *
     * @param sn        String
     * @param chnIndex  int, channel index
     * @return Device state id key
     */
    public static String buildIdKey(String sn, int chnIndex) {
        // The key is sn$chnIndex, e.g. ("ABC", 2) gives "ABC$2". A null sn gives "null$2".
        return sn + "$" + chnIndex;
    }

    /**
     * The channel index comes last in the key even though it is the second parameter, e.g. ("ABC",
     * "0", 1) gives "ABC$1$0". This matches the uuid built in
     * DeviceInfoConverter.toUniChannelInfo.
     */
    public static String buildChannelKey(String sn, String chnIndex, int shareType) {
        return sn + "$" + shareType + "$" + chnIndex;
    }

    /**
     * does AP offline
     */
    public static boolean isApOffline(DHAp ap) {
        // A null AP, or one with no device, counts as offline. Otherwise it is offline when either
        // the device or the AP status is "offline", ignoring case.
        return ap == null || ap.getDhDevice() == null
                || "offline".equalsIgnoreCase(ap.getDhDevice().getStatus())
                || "offline".equalsIgnoreCase(ap.getApStatus());
    }

    /**
     * Does channel configurable?
     *
     * @param dhChannel DHChannel
     * @return true if device channel is configurable, otherwise, false
     */
    public static boolean isChannelConfigurable(DHChannel dhChannel) {
        // Unshared channels are always configurable. Shared ones are configurable only when their
        // share functions include configure. A null channel or a null function list gives false.
        if (dhChannel != null) {
            if (dhChannel.isShared()) {
                List<String> functions = dhChannel.getShareFunctions();
                if (functions != null && functions.contains(DHDevice.Function.configure.name())) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isChannelConfigurable but for any function name. Unshared channels pass for
     * every function.
     */
    public static boolean channelHasFunction(DHChannel channel,String function) {
        if (channel != null) {
            if (channel.isShared()) {
                List<String> functions = channel.getShareFunctions();
                if (functions != null && functions.contains(function)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Same rule as channelHasFunction for a whole device: an own device has every function, a
     * shared one those granted on any of its channels.
     */
    public static boolean hasFunction(DHDevice dhDevice, String function) {
        if (dhDevice == null) {
            return false;
        }
        if (!dhDevice.isShare()) {
            return true;
        }
        List<DHChannel> channels = dhDevice.getChannels();
        if (channels == null) {
            return false;
        }
        for (DHChannel channel : channels) {
            if (channelHasFunction(channel, function)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCustomEncrypt(DHDevice dhDevice){
        return dhDevice!=null && DHDevice.EncryptMode.custom.name().equalsIgnoreCase(dhDevice.getEncryptMode());
    }

    public static boolean isSeniorConfigurable(DHChannel dhChannel) {
        return channelHasFunction(dhChannel, DHDevice.Function.seniorConfigure.name());
    }

    /**
     * Is multi-channel device.
     *
     * @param dhDevice DHDevice
     * @return true if device is multi-channel device, otherwise false
     */
    public static boolean isMultiChannelDevice(DHDevice dhDevice) {
        // Catalogs are compared case-sensitively. A device counts as multi-channel for NVR, DVR or
        // HCVR catalogs, for more than one channel in either the list or the count, or for any
        // base station.
        return dhDevice != null
                && (DHDevice.DeviceCatalog.NVR.name().equals(dhDevice.getCatalog())
                || DHDevice.DeviceCatalog.DVR.name().equals(dhDevice.getCatalog())
                || DHDevice.DeviceCatalog.HCVR.name().equals(dhDevice.getCatalog())
                || (dhDevice.getChannels() != null && dhDevice.getChannels().size() > 1)
                || dhDevice.getChannelNum() > 1
                || DeviceStateChecker.isBaseStation(dhDevice));
    }

    /**
     * Build channel uuid which can distinguishing device channel
     *
     * @param dhChannel DHChannel instance
     * @return Channel id
     */
    public static String buildChannelUuid(DHChannel dhChannel) {
        // 1 shared, 4 not shared
        int shareState = dhChannel.isShared() ? 1 : 4;
        return buildChannelKey(dhChannel.getDeviceId(), dhChannel.getChannelId(), shareState);
    }

    /** Whether a searched device's channels are listed under it: several channels, or an NVR. */
    public static boolean canExpandLite(DHDeviceLite deviceLite) {
        return deviceLite != null && (deviceLite.getChannelIdList().size() > 1
                || isNvrLikeDevice(com.mm.android.unifiedapimodule.UnifiedApi.getDeviceCacheManager().getDevice(deviceLite.getDeviceId())));
    }

    /** A base station: its cameras are reached through it, and its page is the detail page. */
    public static boolean isDirectDevice(DHDevice dhDevice) {
        return isBaseStation(dhDevice);
    }

    public static boolean isCameraDevice(DHDevice dhDevice) {
        return dhDevice != null && DHDevice.DeviceCatalog.IPC.name().equals(dhDevice.getCatalog());
    }

    public static boolean isNvrDevice(DHDevice dhDevice) {
        return isNvrLikeDevice(dhDevice);
    }

    /** A device reached through P2P only: no cloud alarm messages, records or sharing. */
    public static boolean isLimitedDevice(DHDevice dhDevice) {
        return dhDevice != null && DHDevice.AccessType.P2P.name().equalsIgnoreCase(dhDevice.getAccessType());
    }

    /** Whether the device has no alarm sound to mute (no siren). */
    public static boolean isMuteUnsupported(DHDevice dhDevice) {
        return dhDevice == null || !dhDevice.hasAbility("Siren");
    }

    /** Whether the channel's camera cover can be switched now: online, and configurable by the user. */
    public static boolean canSwitchCamera(DHChannel dhChannel) {
        return !isChannelOffline(dhChannel) && channelHasFunction(dhChannel, DHDevice.Function.configure.name());
    }

    public static boolean isIntercomDevice(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("VTO");
    }

    /** A channel's name as lists show it: a multi-channel device's channel by its own name (after the device's when asked), else the device's. */
    public static String getChannelDisplayName(boolean localMode, DHDevice dhDevice, boolean withDeviceName, String channelName) {
        if (!isMultiChannelDevice(dhDevice) || TextUtils.isEmpty(channelName)) {
            return dhDevice.getName();
        }
        return withDeviceName ? dhDevice.getName() + " " + channelName : channelName;
    }

    /** An alarm device: the alarm hub catalog (ARC). */
    public static boolean isAlarmDevice(DHDevice dhDevice) {
        return dhDevice != null && DHDevice.DeviceCatalog.ARC.name().equals(dhDevice.getCatalog());
    }

    /** A device that detects motion by PIR (AlarmPIR ability). */
    public static boolean isAlarmPirDevice(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("AlarmPIR");
    }

    /** A device whose PIR detection area can be set (PIRArea ability). */
    public static boolean supportsPirArea(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("PIRArea");
    }

    /** A doorbell, which calls the phone when its button is pressed. */
    public static boolean supportsCall(DHDevice dhDevice) {
        return isDoorbellCatalog(dhDevice) || (dhDevice != null && dhDevice.hasAbility("CallEvent"));
    }

    /** A WD1 (NB-IoT alarm device) by its model. */
    public static boolean isWd1Device(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.getDeviceModel() != null && dhDevice.getDeviceModel().toUpperCase().startsWith("WD1");
    }

    /** A device that keeps its own linked cameras (DeviceLinkage ability); others link through their accessory. */
    public static boolean supportsDeviceLinkage(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("DeviceLinkage");
    }

    /** A device that reports going offline itself (OfflineEvent ability). */
    public static boolean hasOfflineEventAbility(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("OfflineEvent");
    }

    /**
     * Is IHG device
     *
     * @param dhDevice Device instance
     * @return true if device is IHG device
     */
    public static boolean isIhgDevice(DHDevice dhDevice) {
        return dhDevice != null && DHDevice.DeviceCatalog.IHG.name().equals(dhDevice.getCatalog());
    }

    /**
     * Does channel offline.
     *
     * @param chnUniInfo DHChannel
     * @return true if channel or its device is offline, otherwise false
     */
    public static boolean isChannelOffline(DHChannel chnUniInfo) {
        // A null channel, or one with no device, counts as offline, as does either status being
        // "offline", ignoring case.
        return chnUniInfo == null
                || chnUniInfo.getDhDevice() == null
                || "offline".equalsIgnoreCase(chnUniInfo.getDhDevice().getStatus())
                || "offline".equalsIgnoreCase(chnUniInfo.getStatus());
    }

    /**
     * Is the device a NVR like device
     */
    public static boolean isNvrLikeDevice(DHDevice dhDevice) {
        // Unlike isMultiChannelDevice, a base station with several channels is not NVR-like unless
        // its catalog is NVR, DVR or HCVR.
        return dhDevice != null
                && (DHDevice.DeviceCatalog.NVR.name().equals(dhDevice.getCatalog())
                || DHDevice.DeviceCatalog.DVR.name().equals(dhDevice.getCatalog())
                || DHDevice.DeviceCatalog.HCVR.name().equals(dhDevice.getCatalog())
                || (!DeviceStateChecker.isBaseStation(dhDevice)
                && ((dhDevice.getChannels() != null && dhDevice.getChannels().size() > 1) || dhDevice.getChannelNum() > 1)));
    }

    /**
     * Is chime device.
     *
     * @param dhDevice Device instance
     * @return true if device is a chime device, otherwise false
     */
    public static boolean isChimeDevice(DHDevice dhDevice) {
        return dhDevice != null && "Chime".equalsIgnoreCase(dhDevice.getDeviceModelName());
    }

    /**
     * Is doorbell catalog device.
     *
     * @param dhDevice Device instance
     * @return true if device catalog is doorbell, otherwise false
     */
    public static boolean isDoorbellCatalog(DHDevice dhDevice) {
        return dhDevice != null && DHDevice.DeviceCatalog.Doorbell.name().equals(dhDevice.getCatalog());
    }

    /**
     * Is doorbell device by model name.
     *
     * @param dhDevice Device instance
     * @return true if device model name contains doorbell, otherwise false
     */
    public static boolean isDoorbellModelName(DHDevice dhDevice) {
        // This is a case-insensitive substring match, so "Doorbell Wired" also passes.
        // isDoorbellModel and isDoorbellWiredModel need an exact name instead.
        return dhDevice != null && !TextUtils.isEmpty(dhDevice.getDeviceModelName())
                && dhDevice.getDeviceModelName().toLowerCase().contains("doorbell");
    }

    /**
     * Is doorbell device.
     *
     * @param dhDevice Device instance
     * @return true if device model is doorbell, otherwise false
     */
    public static boolean isDoorbellModel(DHDevice dhDevice) {
        return dhDevice != null && "Doorbell".equalsIgnoreCase(dhDevice.getDeviceModelName());
    }

    /**
     * Is wired doorbell device.
     *
     * @param dhDevice Device instance
     * @return true if device model is wired doorbell, otherwise false
     */
    public static boolean isDoorbellWiredModel(DHDevice dhDevice) {
        return dhDevice != null && "Doorbell Wired".equalsIgnoreCase(dhDevice.getDeviceModelName());
    }

    /**
     * Is base station device.
     *
     * @param dhDevice Device instance
     * @return true if device is a base station device and children device,
     * otherwise false
     */
    public static boolean isBaseStation(DHDevice dhDevice) {
        // A TS catalog is matched case-sensitively, and the two model names are matched ignoring
        // case.
        return dhDevice != null && (DHDevice.DeviceCatalog.TS.name().equals(dhDevice.getCatalog())
                || "Base Station".equalsIgnoreCase(dhDevice.getDeviceModelName())
                || "Base Station Pro".equalsIgnoreCase(dhDevice.getDeviceModelName()));
    }

    /**
     * Does device have shared channel.
     *
     *
     * @param dhDevice Device instance
     * @return true if device has shared channel, otherwise false
     */
    public static boolean hasSharedChannel(DHDevice dhDevice) {
        // A device that is itself shared counts at once; otherwise the scan stops at the first
        // shared channel. A null device or an empty channel list gives false.
        boolean hasAuthChannel = false;
        if (dhDevice != null) {
            if (dhDevice.isShare()) {
                hasAuthChannel = true;
            } else {
                List<DHChannel> channels = dhDevice.getChannels();
                if (channels != null && !channels.isEmpty()) {
                    for (DHChannel channel : channels) {
                        if (channel.isShared()) {
                            hasAuthChannel = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasAuthChannel;
    }

    /**
     * Is K5 device.
     *
     * @param dhDevice Device instance
     * @return true if device model name is K5, otherwise false
     */
    public static boolean isK5Device(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.getDeviceModelName() != null
                && "K5".equals(dhDevice.getDeviceModelName().toUpperCase());
    }

    /**
     * does device offline
     */
    public static boolean isDeviceOffline(DHDevice dhDevice) {
        // A null device is reported as offline.
        return dhDevice == null
                || "offline".equalsIgnoreCase(dhDevice.getStatus());
    }

    /** A device that holds cameras as channels: a recorder or base station, or any with several channels. */
    public static boolean supportsChannels(DHDevice dhDevice) {
        return isMultiChannelDevice(dhDevice);
    }

    /** A date (e.g. a cloud storage plan's end) that has passed; an unknown date counts as passed. */
    public static boolean isExpired(java.util.Date date) {
        return date == null || date.getTime() < System.currentTimeMillis();
    }

    // The settings pages.

    /** A shared device whose owner did not grant its alarm messages. */
    public static boolean isAlarmRestricted(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.isShare() && !hasFunction(dhDevice, DHDevice.Function.alarmMsg.name());
    }

    /** The channel sits under a parent device (a base station or hub whose cameras are its channels). */
    public static boolean hasParentDevice(DHDevice dhDevice) {
        return isBaseStation(dhDevice);
    }

    /** The parent device was only authorised to the account (not owned). */
    public static boolean isParentAuthorized(DHDevice dhDevice) {
        return dhDevice != null && (DHChannel.ShareStatus.auth.name().equalsIgnoreCase(dhDevice.getShareStatus())
                || DHChannel.ShareStatus.shareAndAuth.name().equalsIgnoreCase(dhDevice.getShareStatus()));
    }

    /** A battery device that sleeps between uses. */
    public static boolean isLowPowerDevice(DHDevice dhDevice) {
        return dhDevice != null && "battery".equalsIgnoreCase(dhDevice.getElectricType());
    }

    /** A doorbell that rings a chime. */
    public static boolean supportsChime(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("Chime");
    }

    /** A doorbell or a chime. */
    public static boolean isDoorbellRelated(DHDevice dhDevice) {
        return isDoorbellCatalog(dhDevice) || isDoorbellModel(dhDevice) || isChimeDevice(dhDevice);
    }

    /** A device that reports a cellular signal (SIM card). */
    public static boolean isNetworkSignalDevice(DHDevice dhDevice) {
        return dhDevice != null && dhDevice.hasAbility("SIMCA");
    }

    /** A device the cloud pushes no messages for (reached over P2P only). */
    public static boolean isNoPushDevice(DHDevice dhDevice) {
        return isLimitedDevice(dhDevice);
    }

    /** The device's channels cannot be shared (reached over P2P only). */
    public static boolean isChannelShareBlocked(DHDevice dhDevice) {
        return isLimitedDevice(dhDevice);
    }

    /** The device is shared by its channels, never as a whole. */
    public static boolean isChannelShareLimited(DHDevice dhDevice) {
        return isMultiChannelDevice(dhDevice);
    }

    /** The device cannot be shared as a whole (reached over P2P only). */
    public static boolean isDeviceShareBlocked(DHDevice dhDevice) {
        return isLimitedDevice(dhDevice);
    }

    /** The channel cannot be shared: its device is offline. */
    public static boolean isShareBlocked(DHChannel channel) {
        return channel == null || isDeviceOffline(channel.getDhDevice());
    }

    /** The accessory cannot be shared: it or its gateway is offline. */
    public static boolean isApShareBlocked(DHAp ap) {
        return isApOffline(ap);
    }
}
