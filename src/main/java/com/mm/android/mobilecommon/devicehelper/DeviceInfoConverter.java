/*
 * Converts the server-side channel and device entities into the unified UniChannelInfo and
 * UniDeviceInfo models. Each static method returns null for null input; the channel converter also
 * returns null when the channel has no parent device. Otherwise each method fills a new object
 * field by field and turns status strings into enum or integer codes. Channel uuids join device
 * id, share state and channel id in the same sn$shareState$channel layout that
 * DeviceStateChecker.buildChannelKey uses. Device uuids are the bare device id.
 */
package com.mm.android.mobilecommon.devicehelper;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.DeviceFieldConverter;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Device information converter
 */

public class DeviceInfoConverter {
    /**
     * Device channel information converter
     *
     * @param dhChannel DHChannel
     * @return UniChannelInfo
     */
    public static UniChannelInfo toUniChannelInfo(DHChannel dhChannel) {
        // Stays null, and is returned as null, when the channel or its parent device is missing.
        UniChannelInfo uniChannelInfo = null;
        if (dhChannel != null && dhChannel.getDhDevice() != null) {
            uniChannelInfo = new UniChannelInfo();
            // The channel id must be a decimal string; a non-numeric id makes parseInt throw
            // NumberFormatException out of this method.
            uniChannelInfo.setIndex(Integer.parseInt(dhChannel.getChannelId()));
            uniChannelInfo.setName(dhChannel.getChannelName());
            // 1 share, 2 auth, 3 share and auth, 4 not shared
            int shareState = 4;
            // Unshared channels keep state 4 and the default share flag. A shared channel whose
            // status matches none of the three names falls back to 1; for example, a null status
            // gives 1.
            if (dhChannel.isShared()) {
                if (DHChannel.ShareStatus.share.name().equals(dhChannel.getShareStatus())) {
                    shareState = 1;
                } else if (DHChannel.ShareStatus.auth.name().equals(dhChannel.getShareStatus())) {
                    shareState = 2;
                } else if (DHChannel.ShareStatus.shareAndAuth.name().equals(dhChannel.getShareStatus())) {
                    shareState = 3;
                } else {
                    shareState = 1;
                }
                uniChannelInfo.setShare(true);
            }
            uniChannelInfo.setShareState(shareState);
            uniChannelInfo.setDeviceSnCode(dhChannel.getDeviceId());
            uniChannelInfo.setDeviceUuid(dhChannel.getDeviceId());
            // Example: device "ABC", shared with status "auth", on channel "0" gives "ABC$2$0".
            uniChannelInfo.setUuid(dhChannel.getDeviceId() + "$" + shareState + "$" + dhChannel.getChannelId());
            // The encryption flag comes only from the HSEncrypt ability: 1 when the ability is
            // present, else 0.
            uniChannelInfo.setEncrypt(dhChannel.hasAbilityInDevice("HSEncrypt") ? 1 : 0);
            uniChannelInfo.setState(dhChannel.getStatus());
            // Storage status "expired" maps to Fail and "using" maps to Useing; anything else,
            // including null, stays NoneOpen.
            UniChannelInfo.CloudStorageState cloudStorageState = UniChannelInfo.CloudStorageState.NoneOpen;
            if (DHChannel.StorageStatus.expired.name().equals(dhChannel.getStorageStrategyStatus())) {
                cloudStorageState = UniChannelInfo.CloudStorageState.Fail;
            } else if (DHChannel.StorageStatus.using.name().equals(dhChannel.getStorageStrategyStatus())) {
                cloudStorageState = UniChannelInfo.CloudStorageState.Useing;
            }
            uniChannelInfo.setCloudStorageState(cloudStorageState);
            // SD card state is read from the parent device, not the channel, so all channels of
            // one device get the same value; unrecognised strings stay Nocard.
            UniChannelInfo.SdcardStatus sdcardStatus = UniChannelInfo.SdcardStatus.Nocard;
            DHDevice device = dhChannel.getDhDevice();
            if (device != null) {
                if (DHDevice.SdcardStatus.normal.name().equals(device.getSdcardStatus())) {
                    sdcardStatus = UniChannelInfo.SdcardStatus.Nor;
                } else if (DHDevice.SdcardStatus.abnormal.name().equals(device.getSdcardStatus())) {
                    sdcardStatus = UniChannelInfo.SdcardStatus.Exception;
                } else if (DHDevice.SdcardStatus.recovering.name().equals(device.getSdcardStatus())) {
                    sdcardStatus = UniChannelInfo.SdcardStatus.Initing;
                }
            }
            uniChannelInfo.setSdcardStatus(sdcardStatus);
            uniChannelInfo.setCameraClose(DHChannel.CameraStatus.on.name().equals(dhChannel.getCameraStatus())?1:0);
            uniChannelInfo.setAbility(dhChannel.getAbility());
            // Share functions are stored as an extended attribute under the ShareFunctions key,
            // after conversion by DeviceFieldConverter.
            uniChannelInfo.setExtandAttributeValue(UniDeviceInfo.Share.ShareFunctions.name(), DeviceFieldConverter.toShareFunctions(dhChannel.getShareFunctions()));
            uniChannelInfo.setBackgroudImgURL(dhChannel.getPicUrl());
        }
        return uniChannelInfo;
    }

    /**
     * Device information converter
     *
     * @param dhDevice DHDevice
     * @return UniDeviceInfo
     */
    public static UniDeviceInfo toUniDeviceInfo(DHDevice dhDevice) {
        // Null input returns null; otherwise a new object is filled from the entity.
        UniDeviceInfo uniDeviceInfo = null;
        if (dhDevice != null) {
            uniDeviceInfo = new UniDeviceInfo();
            uniDeviceInfo.setSnCode(dhDevice.getDeviceId());
            uniDeviceInfo.setName(dhDevice.getName());
            // The type is derived from the model string, while setMode below keeps the raw model.
            uniDeviceInfo.setType(DeviceFieldConverter.toDeviceType(dhDevice.getDeviceModel()));
            String ability = dhDevice.getAbility();
            // Access type is compared ignoring case. P2P and Easy4IP devices get PTZ and AudioTalk
            // appended to their ability list: an empty or null list becomes "PTZ,AudioTalk", and
            // "WLAN" becomes "WLAN,PTZ,AudioTalk".
            if (DHDevice.AccessType.P2P.name().equalsIgnoreCase(dhDevice.getAccessType())
                    || DHDevice.AccessType.Easy4IP.name().equalsIgnoreCase(dhDevice.getAccessType())) {
                if (TextUtils.isEmpty(ability)) {
                    ability = "PTZ,AudioTalk";
                } else {
                    ability += ",PTZ,AudioTalk";
                }
            }
            uniDeviceInfo.setAbility(ability);
            uniDeviceInfo.setMode(dhDevice.getDeviceModel());
            uniDeviceInfo.setState(dhDevice.getStatus());
            uniDeviceInfo.setCanUpgrade(dhDevice.isCanBeUpgrade());
            // Encrypt mode is 0 only when the string equals "default" ignoring case; null or any
            // other mode gives 1.
            uniDeviceInfo.setEncryptMode(DHDevice.EncryptMode.DEFAULT.name().toLowerCase().equalsIgnoreCase(dhDevice.getEncryptMode()) ? 0 : 1);
            // Multi-device is decided by the channel count field, not by the size of the channel
            // list: more than one channel gives true.
            uniDeviceInfo.setMultiDevice(dhDevice.getChannelNum() > 1);
            uniDeviceInfo.setChannelNum(dhDevice.getChannelNum());
            uniDeviceInfo.setCatalog(DeviceFieldConverter.toCatalog(dhDevice.getCatalog()));
            uniDeviceInfo.setRTSPAuthPassword(dhDevice.getDevicePassword());
            uniDeviceInfo.setRTSPAuthUserName(dhDevice.getDeviceUsername());
            uniDeviceInfo.setDevPlatform(dhDevice.isNonPaasDevice() ? 0 : 1);
            uniDeviceInfo.setBrand(dhDevice.getBrand());
            uniDeviceInfo.setUuid(dhDevice.getDeviceId());
            // Share state is set to 4, the not-shared code the channel converter uses, whatever
            // isShare reports; whether the device was shared to this account is carried separately
            // by setShareFrom.
            uniDeviceInfo.setShareState(4);
            // 0 P2P, 1 Easy4IP, 2 other access types
            uniDeviceInfo.setDevPlatform(DHDevice.AccessType.P2P.name().equalsIgnoreCase(dhDevice.getAccessType())
                    ? 0
                    : DHDevice.AccessType.Easy4IP.name().equalsIgnoreCase(dhDevice.getAccessType())
                    ? 1 : 2);
            uniDeviceInfo.setShareFrom(dhDevice.isShare());
            uniDeviceInfo.setTlsEnable(dhDevice.isTlsEnable());
        }
        return uniDeviceInfo;
    }
}
