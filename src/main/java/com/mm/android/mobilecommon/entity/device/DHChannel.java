/*
 * Holds one video channel as the device list gives it and maps most fields to the DHChannel table
 * through ORMLite. Status, share and mode fields are text compared with enum names, ignoring case.
 * Abilities are parsed by DHDevice.contains. The dhDevice back reference lets hasAbilityInDevice
 * fall back to the device's abilities. DHDevice.setChannels sets that reference and the channel's
 * deviceId. The Wi-Fi, battery, overturn and share-function fields are memory-only, so a channel
 * read from the table lacks them until they are set again.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One video channel of a device. Its device is set by DHDevice.setChannels.
 */
@DatabaseTable(tableName = "DHChannel")
public class DHChannel extends DataInfo {
    public enum CameraStatus {on, off}

    public enum ChannelState {online, offline}

    public enum CoverMode {auto, manual}

    public enum HumanStrategyStatus {using, expired, notExist}

    public enum OverturnStatus {Normal, Reverse}

    public enum RemindStatus {on, off}

    public enum ShareStatus {share, auth, shareAndAuth}

    public enum StorageStatus {using, expired, notExist}

    /**
     * Not annotated, so the flip state is lost on a round trip through the table.
     */
    private String overturnStatus;
    /**
     * Generated by ORMLite on insert; rows are keyed by it, not by deviceId plus channelId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String channelId;
    @DatabaseField
    private String channelName;
    @DatabaseField
    private String status;
    @DatabaseField
    private String ability;
    @DatabaseField
    private String shareStatus;
    @DatabaseField
    private String shareToOthers;
    @DatabaseField
    private String picUrl;
    @DatabaseField
    private String picType;
    @DatabaseField
    private String cameraStatus;
    @DatabaseField
    private String channelCode;
    @DatabaseField
    private String humanStrategyStatus;
    @DatabaseField
    private String storageStrategyStatus;
    @DatabaseField
    private String storageStrategyExpireTime;
    @DatabaseField
    private String remindStatus;
    @DatabaseField
    private String lastOfflineTime;
    @DatabaseField
    private boolean canBeUpgrade;
    /**
     * Starts as an empty list, but setShareFunctions can replace it with null; hasShareFuncion
     * handles both cases.
     */
    private List<String> shareFunctions = new ArrayList<>();
    /**
     * None of these fields is a column; each stays null after loading from the table until it is
     * set.
     */
    private String wifiLinkEnable;
    private String wifiIntensity;
    private String wifiSsId;
    private String electricType;
    private String electric;
    private String alkElec;
    private String litElec;
    private DHDevice dhDevice;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Throws NumberFormatException when channelId is null or not a decimal integer; "3" gives 3.
     */
    public int getChannelIdInterValue() {
        return Integer.parseInt(channelId);
    }

    /** The key the player opens a channel by: device id, share type and channel id. */
    public String getUuid() {
        return DeviceStateChecker.buildChannelUuid(this);
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * True only for "online" in any case; null or any other text is offline to callers.
     */
    public boolean isOnline() {
        return ChannelState.online.name().equalsIgnoreCase(status);
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    /**
     * Exact, case-sensitive match of one comma-separated entry; with a null ability the result is
     * false.
     */
    public boolean hasAbility(String name) {
        return DHDevice.contains(ability, name);
    }

    /** The ability is the channel's own or its device's. */
    public boolean hasAbilityInDevice(String name) {
        // Before DHDevice.setChannels links the device, dhDevice is null and only the channel's
        // own abilities count.
        return hasAbility(name) || (dhDevice != null && dhDevice.hasAbility(name));
    }

    /**
     * Driven purely by the "HSEncrypt" entry in the channel's own abilities, not by the device's.
     */
    public boolean isStreamEncrypt() {
        return hasAbility("HSEncrypt");
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    /** Shared to this account by another one. */
    /** The channel was authorised to the account (to use, not to manage). */
    public boolean isAuthed() {
        // "auth" or "shareAndAuth" ignoring case gives true; "share", "owner" or null gives false.
        return ShareStatus.auth.name().equalsIgnoreCase(shareStatus) || ShareStatus.shareAndAuth.name().equalsIgnoreCase(shareStatus);
    }

    /**
     * The same rule as DHDevice.isShare: anything but null, "" or "owner" counts as shared. Note
     * that ShareStatus has no "owner" constant.
     */
    public boolean isShared() {
        return shareStatus != null && shareStatus.length() > 0 && !"owner".equalsIgnoreCase(shareStatus);
    }

    public List<String> getShareFunctions() {
        return shareFunctions;
    }

    /**
     * The list itself is kept, so changes the caller makes to it afterwards show through
     * getShareFunctions and hasShareFuncion.
     */
    public void setShareFunctions(List<String> shareFunctions) {
        this.shareFunctions = shareFunctions;
    }

    /** A shared channel carries only the functions its owner granted; an own one has them all. */
    public boolean hasShareFuncion(DHDevice.Function function) {
        // Example: a shared channel granted ["videoMonitor"] gives true for videoMonitor and false
        // for alarmMsg. A shared channel with a null list gives false for every function. An owned
        // channel gives true without looking at the list.
        return !isShared() || (shareFunctions != null && shareFunctions.contains(function.name()));
    }

    public void setShareToOthers(String shareToOthers) {
        this.shareToOthers = shareToOthers;
    }

    public boolean hasSharedToOthers() {
        // True only for "shareToOthers" ignoring case.
        return DHDevice.ShareToOthersState.shareToOthers.name().equalsIgnoreCase(shareToOthers);
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(String cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getHumanStrategyStatus() {
        return humanStrategyStatus;
    }

    public void setHumanStrategyStatus(String humanStrategyStatus) {
        this.humanStrategyStatus = humanStrategyStatus;
    }

    public String getStorageStrategyStatus() {
        return storageStrategyStatus;
    }

    public void setStorageStrategyStatus(String storageStrategyStatus) {
        this.storageStrategyStatus = storageStrategyStatus;
    }

    public String getStorageStrategyExpireTime() {
        return storageStrategyExpireTime;
    }

    public void setStorageStrategyExpireTime(String storageStrategyExpireTime) {
        this.storageStrategyExpireTime = storageStrategyExpireTime;
    }

    public String getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(String remindStatus) {
        this.remindStatus = remindStatus;
    }

    public String getLastOfflineTime() {
        return lastOfflineTime;
    }

    public void setLastOfflineTime(String lastOfflineTime) {
        this.lastOfflineTime = lastOfflineTime;
    }

    public boolean isCanBeUpgrade() {
        return canBeUpgrade;
    }

    public void setCanBeUpgrade(boolean canBeUpgrade) {
        this.canBeUpgrade = canBeUpgrade;
    }

    public String getWifiLinkEnable() {
        return wifiLinkEnable;
    }

    public void setWifiLinkEnable(String wifiLinkEnable) {
        this.wifiLinkEnable = wifiLinkEnable;
    }

    public String getWifiIntensity() {
        return wifiIntensity;
    }

    public void setWifiIntensity(String wifiIntensity) {
        this.wifiIntensity = wifiIntensity;
    }

    public void setWifiSsId(String wifiSsId) {
        this.wifiSsId = wifiSsId;
    }

    public String getElectricType() {
        return electricType;
    }

    public void setElectricType(String electricType) {
        this.electricType = electricType;
    }

    public void setElectric(String electric) {
        this.electric = electric;
    }

    public void setAlkElec(String alkElec) {
        this.alkElec = alkElec;
    }

    public void setLitElec(String litElec) {
        this.litElec = litElec;
    }

    /** Null until a battery reading of the channel itself is known. */
    public DeviceEletricInfo getElectricInfo() {
        // Differs from DHDevice.getElectricInfo, which always builds an object; here, having all
        // three readings null means no battery information at all.
        if (electric == null && alkElec == null && litElec == null) {
            return null;
        }
        return new DeviceEletricInfo(electricType, electric, alkElec, litElec);
    }

    /** A DHChannel.OverturnStatus name: whether the image is shown flipped. */
    public String getOverturnStatus() {
        return overturnStatus;
    }

    public void setOverturnStatus(String overturnStatus) {
        this.overturnStatus = overturnStatus;
    }

    public DHDevice getDhDevice() {
        return dhDevice;
    }

    /**
     * Usually called by DHDevice.setChannels; calling it directly does not update deviceId.
     */
    public void setDhDevice(DHDevice dhDevice) {
        this.dhDevice = dhDevice;
    }
}
