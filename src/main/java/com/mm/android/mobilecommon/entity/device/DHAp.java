/*
 * Holds one accessory as the device list gives it and maps it to the DHAp table through ORMLite's
 * annotations. The status, enable, type and share fields are plain text; the predicates below
 * compare them with enum names or literals, ignoring case. Ability lookups go through
 * DHDevice.contains, so accessories, channels and devices parse abilities the same way. The
 * apState and dhDevice references live only in memory. DHDevice.setAps fills in dhDevice and
 * overwrites deviceId with the owning device's id.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.android.mobilecommon.entity.DataInfo;

/**
 * An accessory (AP) of a gateway or hub: sensor, siren, remote, lock, ... Its device is set by
 * DHDevice.setAps.
 */
@DatabaseTable(tableName = "DHAp")
public class DHAp extends DataInfo {
    public enum ApEnable {on, off}

    public enum ApStatus {online, offline}

    public enum ApType {AlarmBell, CurtainSensor, Defence, GasSensor, Magnetomer, MobileSensor, RemoteControl, SmartLock, SmokeDetector, UrgencyButton, WaterDetector, WirelessRepeater}

    public enum IoType {in, out}

    public enum ShareStatus {share, auth, shareAndAuth}

    /**
     * ORMLite assigns this number on insert, so rows are keyed by it and not by apId; nothing in
     * these annotations makes deviceId plus apId unique.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String apId;
    @DatabaseField
    private String apName;
    @DatabaseField
    private String apType;
    @DatabaseField
    private String apStatus;
    @DatabaseField
    private String apEnable;
    @DatabaseField
    private String ioType;
    @DatabaseField
    private String ability;
    @DatabaseField
    private String apCapacity;
    @DatabaseField
    private String shareStatus;
    @DatabaseField
    private String shareToOthers;
    @DatabaseField
    private boolean canBeUpgrade;
    /**
     * Neither field is a column, so both are null on an object read back from the table until they
     * are set again.
     */
    private DHApState apState;
    private DHDevice dhDevice;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getApName() {
        return apName;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public String getApStatus() {
        return apStatus;
    }

    public void setApStatus(String apStatus) {
        this.apStatus = apStatus;
    }

    public String getApEnable() {
        return apEnable;
    }

    public void setApEnable(String apEnable) {
        this.apEnable = apEnable;
    }

    public String getIoType() {
        return ioType;
    }

    public void setIoType(String ioType) {
        this.ioType = ioType;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    /**
     * Matches one comma-separated entry exactly and case-sensitively; with ability "Siren, Temp",
     * "Temp" is true and "temp" is false. A null ability is always false.
     */
    public boolean hasAbility(String name) {
        return DHDevice.contains(ability, name);
    }

    public String getApCapacity() {
        return apCapacity;
    }

    public void setApCapacity(String apCapacity) {
        this.apCapacity = apCapacity;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    /**
     * False for null, "" or "owner" in any case; any other value, such as "share" or "auth",
     * counts as shared.
     */
    public boolean isShared() {
        return shareStatus != null && shareStatus.length() > 0 && !"owner".equalsIgnoreCase(shareStatus);
    }

    public void setShareToOthers(String shareToOthers) {
        this.shareToOthers = shareToOthers;
    }

    /**
     * True only when shareToOthers equals "shareToOthers" ignoring case; null gives false.
     */
    public boolean hasSharedToOthers() {
        return DHDevice.ShareToOthersState.shareToOthers.name().equalsIgnoreCase(shareToOthers);
    }

    public boolean isCanBeUpgrade() {
        return canBeUpgrade;
    }

    public void setCanBeUpgrade(boolean canBeUpgrade) {
        this.canBeUpgrade = canBeUpgrade;
    }

    public DHApState getApState() {
        return apState;
    }

    public void setApState(DHApState apState) {
        this.apState = apState;
    }

    /**
     * False when no state was set, when doorlock is null, or when it is anything other than "open"
     * ignoring case, such as "close".
     */
    public boolean isDoorOpen() {
        return apState != null && "open".equalsIgnoreCase(apState.getDoorlock());
    }

    public DHDevice getDhDevice() {
        return dhDevice;
    }

    /**
     * Setting this directly leaves deviceId as it was; only DHDevice.setAps sets both together.
     */
    public void setDhDevice(DHDevice dhDevice) {
        this.dhDevice = dhDevice;
    }
}
