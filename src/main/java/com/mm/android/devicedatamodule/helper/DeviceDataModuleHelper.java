/*
 * Static helpers that classify devices, channels and accessory points (aps) by catalog, ability,
 * channel count and status, and turn device lists into lighter id-based records and stored login
 * parameters. Most classifiers build on isGatewayDevice and isAxDevice. Several read isPaasMode,
 * so the same device can classify differently depending on the current user type. Channel lookups
 * go through the unified device cache, so a channel whose device is not cached is treated as
 * single-channel or offline. cacheLoginParams snapshots a device list, runs buildLoginParams on a
 * background task and saves the result as JSON.
 */
package com.mm.android.devicedatamodule.helper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.mm.android.devicedatamodule.R;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.BaseDeviceLite;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceLite;
import com.mm.android.mobilecommon.entity.device.DHShowedDevice;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.p2pDevice.login.p2plogin.DeviceLoginParams;
import com.mm.android.mobilecommon.p2pDevice.login.p2plogin.ExtP2PInfo;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataModuleHelper {
    /**
     * 列表排序状态
     */
    public enum ListSortState {
        SORT_ENABLE, SORT_DISABLE, SORT_HIDE
    }

    /**
     * 设备绑定类型：bind 仅绑定，share 仅共享，bindAndShare 绑定且共享
     */
    public enum DeviceBindType {
        bind, share, bindAndShare
    }


    /**
     * Delegates entirely to isSmartLockCatalog, so it returns false in PaaS mode whatever the
     * catalog says.
     */
    public static boolean isSmartLockDevice(DHDevice dhdevice) {
        if(isSmartLockCatalog(dhdevice)){
            return true;
        }

        return false;
    }

    public static int defaultCapacity = 128;
    public static int defaultRetryCount = 16;
    public static int defaultBufferSize = 128;
    public static long invalidId = -1;

    /**
     * Returns a string resource id, checked in priority order: an offline device or ap wins over
     * any ability, then the OnlyArmed and NoAccessories abilities, then the io type. Example: an
     * online "in" ap of a non-AX device with apEnable "off" gives the disalarm text; with any
     * other enable value it gives the armed text.
     */
    public static int getApStatusText(DHAp dhAp) {
        // Device status is compared ignoring case, while the ap status must match the enum name
        // exactly.
        if ("offline".equalsIgnoreCase(dhAp.getDhDevice().getStatus())
                || DHAp.ApStatus.offline.name().equals(dhAp.getApStatus())) {
            return R.string.common_offline;
        }

        if (dhAp.hasAbility("OnlyArmed")) {
            return R.string.mobile_common_armed;
        }

        if (dhAp.hasAbility("NoAccessories")) {
            return R.string.mobile_common_online;
        }

        boolean isInIo = DHAp.IoType.in.name().equalsIgnoreCase(dhAp.getIoType());
        // AX devices skip the armed/disarmed choice and fall through to the online text.
        if (isInIo && !isAxDevice(dhAp.getDhDevice())) {
            boolean isDark = DHAp.ApEnable.off.name().equalsIgnoreCase(dhAp.getApEnable());
            return isDark ?
                    R.string.mobile_common_disalarm
                    : R.string.mobile_common_armed;
        }
        // Both branches return the online text, so every ap that reaches this point shows as
        // online, out-type or not.
        if (DHAp.IoType.out.name().equalsIgnoreCase(dhAp.getIoType())) {
            return R.string.mobile_common_online;
        } else {
            return R.string.mobile_common_online;
        }
    }

    /**
     * 判断通道所属设备是否多通道
     */
    public static boolean hasMultipleChannelsByChannel(@Nullable DHChannel dhChannel) {
        if (dhChannel == null) {
            return false;
        }
        // The device is looked up in the unified cache by the channel's device id; an uncached
        // device counts as single-channel.
        DHDevice dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId());
        if (dhDevice == null) {
            return false;
        } else {
            return dhDevice.getChannelNum() > 1;
        }
    }

    /** A channel of a device with several goes offline on its own, so its own offline time counts. */
    public static boolean usesChannelOfflineTime(@Nullable DHChannel dhChannel) {
        return hasMultipleChannelsByChannel(dhChannel);
    }

    /** A gateway that holds both cameras and accessories. */
    public static boolean supportsChannelsAndAps(@Nullable DHDevice dhDevice) {
        // True for a gateway with channels, or for an AX device with at least one channel; the
        // null check comes before isAxDevice, which reads the device's ability directly.
        return isGatewayWithChannels(dhDevice) || (dhDevice != null && isAxDevice(dhDevice) && dhDevice.getChannelNum() > 0);
    }

    /** A device that holds accessories: a gateway or an alarm (AX) device. */
    public static boolean supportsAps(@Nullable DHDevice dhDevice) {
        // Any one of three tests is enough: gateway, AX device (tested only when non-null), or an
        // IHG device as judged by DeviceStateChecker.
        return isGatewayDevice(dhDevice) || (dhDevice != null && isAxDevice(dhDevice)) || DeviceStateChecker.isIhgDevice(dhDevice);
    }

    /**
     * 判断设备是否多通道
     */
    public static boolean hasMultipleChannels(@Nullable DHDevice dhDevice) {
        return dhDevice != null && dhDevice.getChannelNum() > 1;
    }

    /**
     * 是否是G类型设备
     */
    public static boolean isGatewayDevice(@Nullable DHDevice dhDevice) {
        // Catalog rules come first: IHG (case-insensitive) is not a gateway and ARC (exact case)
        // is. Any other catalog is a gateway only in PaaS mode when the ability contains AGW;
        // outside PaaS mode it is not.
        if (dhDevice != null) {
            if (DHDevice.DeviceCatalog.IHG.name().equalsIgnoreCase(dhDevice.getCatalog())) {
                return false;
            } else if (DHDevice.DeviceCatalog.ARC.name().equals(dhDevice.getCatalog())) {
                return true;
            } else {
                if (isPaasMode() && dhDevice.getAbility() != null)
                    return dhDevice.getAbility().contains("AGW"); //根据Ability判断是否是网关
            }
        }
        return false;
    }

    /**
     * 是否是带孩子的G类型设备
     */
    public static boolean isGatewayWithChannels(@Nullable DHDevice dhDevice) {
        // A zero channel count rules the device out even if its channel list is non-empty.
        if ((dhDevice != null) && isGatewayDevice(dhDevice) && (dhDevice.getChannelNum() != 0)) {
            return true;
        }
        return false;
    }

    /**
     * True for any gateway, and for a non-gateway only when its channel count is non-zero; e.g. a
     * plain camera with channelNum 1 is manageable and one with 0 is not. The second
     * isGatewayDevice test repeats the first, whose false result is already known.
     */
    public static boolean isManageable(@Nullable DHDevice dhDevice) {
        if (dhDevice != null) {
            if (isGatewayDevice(dhDevice))
                return true;

            if (!isGatewayDevice(dhDevice) && dhDevice.getChannelNum() != 0)
                return true;
        }
        return false;
    }

    /**
     * 不带孩子，设备为网关时
     */
    public static boolean isGatewayWithoutChannels(@Nullable DHDevice dhDevice) {
        // Either a zero channel count or an empty channel list qualifies; isGatewayDevice is false
        // for null, so a null device short-circuits to false before it is dereferenced.
        return isGatewayDevice(dhDevice)
                && ((dhDevice.getChannelNum() == 0) || (dhDevice.getChannels().size() == 0));
    }

    /**
     * 仅拥有分享的设备 分享的网关 只分享了 ap
     */
    public static boolean isSharedApOnly(@Nullable DHDevice dhDevice) {
        // Limited to gateways and AX devices, which must be shares with an empty channel list and
        // at least one ap. Example: a shared gateway with 0 channels and 2 aps gives true; the
        // same gateway owned rather than shared gives false.
        if (dhDevice != null && (isGatewayDevice(dhDevice) || isAxDevice(dhDevice))) {
            return dhDevice.isShare()
                    && dhDevice.getChannels().size() <= 0
                    && dhDevice.getAps().size() > 0;
        }
        return false;
    }

    /**
     * 是否是门锁设备
     */
    public static boolean isSmartLockCatalog(@Nullable DHDevice dhDevice) {
        // In PaaS mode no device counts as a smart lock, regardless of its catalog.
        if (isPaasMode())
            return false;
        if (dhDevice != null && dhDevice.getCatalog() != null && DHDevice.DeviceCatalog.SmartLock.name().equals(dhDevice.getCatalog())) {
            return true;
        }

        return false;
    }


    /**
     * 是否是ax设备
     */
    public static boolean isAxDevice(@Nullable DHDevice dhDevice) {
        // An alarm device counts as AX when it is also a gateway; otherwise the AX ability alone
        // decides. The second test reads the argument's ability directly, so the callers here
        // check for null first.
        if (DeviceStateChecker.isAlarmDevice(dhDevice) && isGatewayDevice(dhDevice)) {
            return true;
        }
        return dhDevice.getAbility() != null && dhDevice.getAbility().contains("AX");
    }

    /**
     * 是否中台模式
     */
    public static boolean isPaasMode() {
        // PaaS mode means the app provider reports user type 1; the value is read on every call,
        // not cached.
        return (UnifiedApi.getAppProvider().getUserType() == 1);
    }

    /**
     * 通道是否离线
     */
    public static boolean isChannelOffline(DHChannel dhChannel) {
        // A missing channel or a device missing from the cache counts as offline.
        if (dhChannel == null)
            return true;
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId());
        if (null == device)
            return true;
        // The channel is offline if either the device or the channel itself reports "offline",
        // ignoring case.
        return "offline".equalsIgnoreCase(device.getStatus())
                || "offline".equalsIgnoreCase(dhChannel.getStatus());
    }

    /**
     * Avoids a trailing comma by counting positions: after the last item the counter equals the
     * size and the comma is skipped. Example: ["a","b","c"] gives "a,b,c"; null and empty lists
     * both give an empty string.
     */
    public static String joinWithComma(List<String> items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String item : items) {
            i++;
            sb.append(item);
            if (i < items.size()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Null entries are skipped, but the list itself must be non-null; each record keeps only the
     * device id and its channel and ap ids.
     */
    public static List<BaseDeviceLite> toDeviceLites(List<DHDevice> dhDevices) {
        List<BaseDeviceLite> dhDeviceLites = new ArrayList<>();
        for (DHDevice dhDevice : dhDevices) {
            if (dhDevice != null) {
                dhDeviceLites.add(toDeviceLite(dhDevice));
            }
        }
        return dhDeviceLites;
    }

    public static DHDeviceLite toDeviceLite(DHDevice dhDevice) {
        DHDeviceLite deviceLite = new DHDeviceLite();
        deviceLite.setDeviceId(dhDevice.getDeviceId());
        deviceLite.setChannelIdList(getChannelIds(dhDevice));
        deviceLite.setApIdList(getApIds(dhDevice));
        return deviceLite;
    }

    /**
     * Works like toDeviceLites but produces DHShowedDevice records that also carry the bind id,
     * each stamped with the same group id.
     */
    public static List<BaseDeviceLite> toGroupedDevices(long groupId, List<DHDevice> dhDevices) {
        List<BaseDeviceLite> dhDeviceLites = new ArrayList<>();
        for (DHDevice dhDevice : dhDevices) {
            if (dhDevice != null) {
                DHShowedDevice showedDevice = toShowedDevice(dhDevice);
                showedDevice.setGroupId(groupId);
                dhDeviceLites.add(showedDevice);
            }
        }
        return dhDeviceLites;
    }

    public static DHShowedDevice toShowedDevice(DHDevice dhDevice) {
        DHShowedDevice deviceLite = new DHShowedDevice();
        deviceLite.setBindId(dhDevice.getBindId());
        deviceLite.setDeviceId(dhDevice.getDeviceId());
        deviceLite.setChannelIdList(getChannelIds(dhDevice));
        deviceLite.setApIdList(getApIds(dhDevice));
        return deviceLite;
    }

    /**
     * A null channel list yields an empty list and null channels are skipped, so the result is a
     * new list, not null.
     */
    private static List<String> getChannelIds(DHDevice dhDevice) {
        List<DHChannel> dhChannels = dhDevice.getChannels();
        List<String> channelIdList = new ArrayList<>();
        if (dhChannels != null) {
            for (DHChannel dhChannel : dhChannels) {
                if (dhChannel != null) {
                    channelIdList.add(dhChannel.getChannelId());
                }
            }
        }
        return channelIdList;
    }

    /**
     * Same rules as getChannelIds, applied to the device's aps.
     */
    private static List<String> getApIds(DHDevice dhDevice) {
        List<DHAp> dhAps = dhDevice.getAps();
        List<String> apIdList = new ArrayList<>();
        if (dhAps != null) {
            for (DHAp dhAp : dhAps) {
                if (dhAp != null) {
                    apIdList.add(dhAp.getApId());
                }
            }
        }
        return apIdList;
    }

    public static void cacheLoginParams(List<DHDevice> dhDevices) {
        // The list is copied before the background task runs, so later adds or removes on the
        // caller's list do not change what is saved; the device objects themselves are shared.
        final List<DHDevice> temp = new ArrayList<>();
        temp.addAll(dhDevices);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Building, Gson serialization and saving all happen on the executor's thread, so
                // the save can finish after this method returns.
                List<DeviceLoginParams> loginParams = DeviceDataModuleHelper.buildLoginParams(temp);
                String loginParamsJson = new Gson().toJson(loginParams);
                com.mm.android.mobilecommon.cache.DeviceCacheManager.getInstance().saveDeviceLoginParams(loginParamsJson);
            }
        });
    }

    /**
     * Builds one DeviceLoginParams per device from its encrypted user name and password (each
     * encrypted with the device id as second argument), a media type and a destination port.
     * Example: outside PaaS mode, without forced RTSP, a device with RTSV2 and private media port
     * "0" gets 554; one with only RTSV1 and an empty private media port gets 8086.
     */
    public static List<DeviceLoginParams> buildLoginParams(final List<DHDevice> dhDevices) {
        List<DeviceLoginParams> results = new ArrayList<>();
        if (dhDevices != null && dhDevices.size() > 0) {
            for (DHDevice dhDevice : dhDevices) {
                String password = dhDevice.getDevicePassword();
                String userName = dhDevice.getDeviceUsername();
                // The force-RTSP preference is read inside the loop, once per device.
                boolean isForceRtsp = PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext()).getBoolean("isForceRTSP", false);
                final String encryPwd = CryptoUtils.encrypt(password, dhDevice.getDeviceId());
                final String encryUser = CryptoUtils.encrypt(userName, dhDevice.getDeviceId());
                boolean isPaas = isPaasMode();

                // Media type is 0 only for a non-PaaS device while in PaaS mode, and 1 otherwise.
                int mediaType = isPaas && dhDevice.isNonPaasDevice() ? 0
                        : 1;
                int dstPort = 0;
                // The device's own port is used when it parses above zero, else 37777; port
                // strings must parse as integers.
                if (isPaas && dhDevice.isNonPaasDevice()) {
                    if (!TextUtils.isEmpty(dhDevice.getPort()) && Integer.parseInt(dhDevice.getPort()) > 0) {
                        dstPort = Integer.parseInt(dhDevice.getPort());
                    } else {
                        dstPort = 37777;
                    }
                } else {
                    // Forced RTSP overrides every ability-based choice with 37777.
                    if (isForceRtsp) {
                        dstPort = 37777;
                    } else {
                        if (dhDevice.hasAbility("RTSV2") || dhDevice.hasAbility("PBSV2")) {
                            if (!TextUtils.isEmpty(dhDevice.getPrivateMediaPort())) {
                                dstPort = Integer.parseInt(dhDevice.getPrivateMediaPort()) > 0 ? Integer.parseInt(dhDevice
                                        .getPrivateMediaPort()) : 554;
                            } else {
                                dstPort = 554;
                            }
                        } else if (dhDevice.hasAbility("RTSV1") || dhDevice.hasAbility("PBSV1")) {
                            dstPort = TextUtils.isEmpty(dhDevice.getPrivateMediaPort()) ||
                                    Integer.parseInt(dhDevice.getPrivateMediaPort()) <= 0 ?
                                    8086 :
                                    Integer.parseInt(dhDevice.getPrivateMediaPort());
                        } else if (!TextUtils.isEmpty(dhDevice.getRtsp_port()) && Integer.parseInt(dhDevice.getRtsp_port()) >
                                0) {
                            dstPort = Integer.parseInt(dhDevice.getRtsp_port());
                        } else {
                            dstPort = 554;
                        }
                    }
                }
                DeviceLoginParams loginParams = new DeviceLoginParams(dhDevice.getDeviceId(), mediaType, dstPort, encryUser, encryPwd);
                // PaaS mode adds an ExtP2PInfo list. Its first entry starts from the RTSP port (or
                // 554) and is replaced by the private media port under TSV2 or TSV1, with 554 and
                // 8086 as their fallbacks. Example: RTSP port "1554" with no TSV ability gives
                // 1554; adding TSV2 with an empty private port gives 554.
                if (isPaas) {
                    ExtP2PInfo p2PInfo = new ExtP2PInfo();
                    int port = 0;
                    if (TextUtils.isEmpty(dhDevice.getRtsp_port()) || Integer.parseInt(dhDevice.getRtsp_port()) <= 0) {
                        port = 554;
                    } else {
                        port = Integer.parseInt(dhDevice.getRtsp_port());
                    }
                    if (dhDevice.hasAbility("TSV2")) {
                        if (TextUtils.isEmpty(dhDevice.getPrivateMediaPort())) {
                            port = 554;
                        } else {
                            if (Integer.parseInt(dhDevice.getPrivateMediaPort()) > 0) {
                                port = Integer.parseInt(dhDevice.getPrivateMediaPort());
                            } else {
                                port = 554;
                            }
                        }
                    } else if (dhDevice.hasAbility("TSV1")) {
                        port = TextUtils.isEmpty(dhDevice.getPrivateMediaPort()) ||
                                Integer.parseInt(dhDevice.getPrivateMediaPort()) <= 0 ?
                                8086 :
                                Integer.parseInt(dhDevice.getPrivateMediaPort());
                    }
                    p2PInfo.setType(mediaType);
                    p2PInfo.setDstPort(port);
                    List<ExtP2PInfo> extP2PInfoList = new ArrayList<>();
                    extP2PInfoList.add(p2PInfo);
                    // A second entry with port 37777 and type 0 is appended only for devices not
                    // flagged non-PaaS; the user-type test repeats isPaasMode.
                    if (!dhDevice.isNonPaasDevice() && UnifiedApi.getAppProvider().getUserType() == 1) {
                        ExtP2PInfo p2PInfo1 = new ExtP2PInfo();
                        p2PInfo1.setDstPort(37777);
                        p2PInfo1.setType(0);
                        extP2PInfoList.add(p2PInfo1);
                    }
                    loginParams.setExtP2PInfo(extP2PInfoList);
                }
                results.add(loginParams);
            }
        }
        return results;
    }

}
