/*
 * Holds one device's data: identity, model, serial number, battery level, work mode, sharing
 * details, update info and a connection state taken from the STATE_ constants. Getters for name,
 * model and serial number turn a missing value into an empty string, and the update-info getter
 * returns a fresh object instead of null, so callers need no null checks there. Sharing is read
 * from two strings: any non-empty shareStatus means shared, and shareToOthers is matched by name
 * against ShareToOtherType.
 */
package com.mm.android.mobilecommon.entity.ble;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.DataInfo;

public class LockBean extends DataInfo {

    /**
     * Values meant for mStatus; only STATE_CONNECTED makes isOnline return true.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;

    private String deviceId;
    private String deviceName;
    private byte[] random;
    private String deviceModel;
    private String deviceModelName;
    private String deviceSN;
    private String shareStatus;
    /**
     * Connection state. setConnectStatus stores any int without checking it, and the default 0
     * equals STATE_DISCONNECTED.
     */
    private int mStatus;
    private int powerNum;
    private boolean isLowBatteryModel;
    private String catalog;
    private int workModel;
    private LockUpdateInfo lockUpdateInfo;
    private String shareToOthers;

    public int getConnectStatus() {
        return mStatus;
    }

    public void setConnectStatus(int status) {
        mStatus = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        // A null or empty id is ignored, so any earlier id is kept.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // The id is stored upper-cased, so "ab12cd" becomes "AB12CD".
        this.deviceId = deviceId.toUpperCase();
    }

    public String getDeviceName() {
        return TextUtils.isEmpty(deviceName) ? "" : deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public boolean isOnline() {
        return mStatus == STATE_CONNECTED;
    }

    public int getPowerNum() {
        return powerNum;
    }

    public void setPowerNum(int powerNum) {
        this.powerNum = powerNum;
    }

    public boolean isLowBatteryModel() {
        return isLowBatteryModel;
    }

    public void setLowBatteryModel(boolean lowBatteryModel) {
        isLowBatteryModel = lowBatteryModel;
    }

    public int getWorkModel() {
        return workModel;
    }

    public void setWorkModel(int workModel) {
        this.workModel = workModel;
    }

    public LockUpdateInfo getLockUpdateInfo() {
        // When unset, a new empty LockUpdateInfo is returned but not stored, so changes made to it
        // are not kept on this bean.
        return lockUpdateInfo == null ? new LockUpdateInfo() : lockUpdateInfo;
    }

    public void setLockUpdateInfo(LockUpdateInfo lockUpdateInfo) {
        this.lockUpdateInfo = lockUpdateInfo;
    }

    public String getDeviceModel() {
        return TextUtils.isEmpty(deviceModel) ? "" : deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSN() {
        return TextUtils.isEmpty(deviceSN) ? "" : deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getShareToOthers() {
        return shareToOthers;
    }

    public void setShareToOthers(String shareToOthers) {
        this.shareToOthers = shareToOthers;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public boolean isShared(){
        // Any non-empty status counts as shared, whether it is share, auth or shareAndAuth; null
        // or "" means not shared.
        return !TextUtils.isEmpty(shareStatus);
    }

    public boolean hasSharedToOthers(){
        // Compares against the enum constant's name, ignoring case, so "SHARETOOTHERS" matches,
        // while null or "none" gives false.
        return ShareToOtherType.shareToOthers.name().equalsIgnoreCase(shareToOthers);
    }

    @Override
    public LockBean clone() {
        LockBean lockBean = null;
        try {
            // Only lockUpdateInfo is replaced by its own clone, so the copy does not share that
            // instance. If cloning throws, the trace is printed and null is returned.
            lockBean = (LockBean) super.clone();
            if (lockUpdateInfo != null) {
                lockBean.lockUpdateInfo = lockUpdateInfo.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return lockBean;
    }

    /**
     * Names of the values shareStatus may hold; isShared does not compare against them.
     */
    public enum ShareStatusType {
        share,//分享
        auth,//授权
        shareAndAuth//分享和授权
    }

    public enum ShareToOtherType {
        none,//没有分享给别人
        shareToOthers//已分享给他人
    }
}
