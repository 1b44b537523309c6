/*
 * Holds one device as the cloud lists it, stored in the DHDevice table keyed by deviceId, together
 * with in-memory lists of its DHChannel and DHAp objects. setChannels and setAps link each child
 * back to this device and copy deviceId into it, so deviceId must be set before they are called.
 * Text states are compared with the names of the enums below, ignoring case, and null always falls
 * on the negative side. The static contains method parses comma-separated abilities for devices,
 * channels and accessories alike. Fields without @DatabaseField, including both lists, are not
 * stored.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A device of the account as the cloud lists it, with its channels and accessories (APs). Text
 * states hold the names of the enums below ("online"/"offline", "owner"/"share", ...).
 */
@DatabaseTable(tableName = "DHDevice")
public class DHDevice extends DataInfo {
    /**
     * These enums supply names for comparing the text fields; most of them are not read in this
     * class.
     */
    public enum AbilitysSwitch {aiCar, aiHuman, alarmPIR, audioEncodeControl, autoZoomFocus, closeCamera, headerDetect, hoveringAlarm, humanDetect, linkageWhiteLight, localRecord, localStorageEnable, mobileDetect, motionDetect, smartLocate, smartTrack}

    public enum AccessType {PaaS, Easy4IP, P2P}

    public enum DeviceCatalog {IPC, NVR, DVR, HCVR, ARC, IHG, TS, HY, SD, Doorbell, Chime, SmartLock, BluetoothLock}

    public enum DeviceType {DB10}

    public enum Distance {remote, near}

    public enum EncryptMode {DEFAULT, custom}

    public enum Function {alarmMsg, cloudRecordManage, configure, localVideoRecord, seniorConfigure, videoMonitor, videoRecord}

    public enum KeyType {password, card, fingerPrint}

    public enum LinkEnable {exist, noExist}

    public enum LockState {beClosed, notClosed, falseLock, antiLock}

    public enum NetworkAccessType {LAN, Wifi, SIMCard}

    public enum RelateType {device, accessory, reply}

    public enum SceneMode {Home, Away, Disarm}

    public enum SdcardStatus {normal, empty, abnormal, recovering}

    public enum ShareToOthersState {shareToOthers}

    /**
     * The carried text differs from the constant name in case: NOSIM maps to "NoSim", so compare
     * with getSignalTypeStr, not name().
     */
    public enum SignalType {
        NOSIM("NoSim");

        private final String signalTypeStr;

        SignalType(String signalTypeStr) {
            this.signalTypeStr = signalTypeStr;
        }

        public String getSignalTypeStr() {
            return signalTypeStr;
        }
    }

    /**
     * deviceId is the table's primary key, so the table holds one row per device id.
     */
    @DatabaseField(id = true)
    private String deviceId;
    @DatabaseField
    private long bindId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String status;
    @DatabaseField
    private String catalog;
    @DatabaseField
    private String deviceModel;
    @DatabaseField
    private String deviceModelName;
    @DatabaseField
    private String brand;
    @DatabaseField
    private String ability;
    @DatabaseField
    private String accessType;
    @DatabaseField
    private int channelNum;
    @DatabaseField
    private int alarmInChannels;
    @DatabaseField
    private String deviceUsername;
    @DatabaseField
    private String devicePassword;
    @DatabaseField
    private String encryptMode;
    @DatabaseField
    private String salt;
    @DatabaseField
    private String port;
    @DatabaseField
    private String privateMediaPort;
    @DatabaseField
    private String rtsp_port;
    @DatabaseField
    private String streamEntryAddr;
    @DatabaseField
    private String sdcardStatus;
    @DatabaseField
    private String shareStatus;
    @DatabaseField
    private String shareToOthers;
    @DatabaseField
    private boolean canBeUpgrade;
    @DatabaseField
    private boolean tlsEnable;
    @DatabaseField
    private String imei;
    /**
     * scCode is not annotated, so it is not stored in the table.
     */
    private String scCode;
    @DatabaseField
    private String lastOfflineTime;
    @DatabaseField
    private String lockState;
    @DatabaseField
    private String networkAccessType;
    @DatabaseField
    private String sceneMode;
    @DatabaseField
    private String hdImage;
    /**
     * From here down, no field is a column; after a load from the table these are null and the
     * lists are empty until set.
     */
    private String wifiLinkEnable;
    private String wifiIntensity;
    private String wifiSsId;
    private String electricType;
    private String electric;
    private String alkElec;
    private String litElec;
    private DHNetworkSignal networkSignal;
    /**
     * Both lists start empty, not null, so size checks such as isMultiDevice work before any
     * setter runs.
     */
    private List<DHChannel> channels = new ArrayList<>();
    private List<DHAp> aps = new ArrayList<>();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getBindId() {
        return bindId;
    }

    public void setBindId(long bindId) {
        this.bindId = bindId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * isOnline and isOffline are not complements: a null or unknown status makes both false.
     */
    public boolean isOnline() {
        return "online".equalsIgnoreCase(status);
    }

    public boolean isOffline() {
        return "offline".equalsIgnoreCase(status);
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    /**
     * Maps deviceModel to a DeviceType by name, ignoring case. For example, "db10" gives DB10;
     * null or any unlisted model gives null, so callers must check the result.
     */
    public DeviceType getType() {
        for (DeviceType type : DeviceType.values()) {
            if (type.name().equalsIgnoreCase(deviceModel)) {
                return type;
            }
        }
        return null;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /** Abilities as the cloud sends them: names joined by commas. */
    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public boolean hasAbility(String name) {
        return contains(ability, name);
    }

    /** Whether the comma-separated abilities hold name (exactly, one entry). */
    static boolean contains(String abilities, String name) {
        // Either argument null means no match, rather than an exception.
        if (abilities == null || name == null) {
            return false;
        }
        // Entries are trimmed but compared case-sensitively. For example, "PTZ, HSEncrypt"
        // contains "HSEncrypt" but not "HS" or "hsencrypt"; an empty entry from ",," matches only
        // the name "".
        for (String entry : abilities.split(",")) {
            if (entry.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public boolean isP2PDevice() {
        return AccessType.P2P.name().equalsIgnoreCase(accessType);
    }

    /**
     * True for a null accessType as well as for "P2P" or "Easy4IP"; only "PaaS" in any case gives
     * false.
     */
    public boolean isNonPaasDevice() {
        return !AccessType.PaaS.name().equalsIgnoreCase(accessType);
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    /**
     * Either the declared count or the loaded list can make a device multi-channel. For example,
     * channelNum 1 with two channels in the list gives true.
     */
    public boolean isMultiDevice() {
        return channelNum > 1 || channels.size() > 1;
    }

    public int getAlarmInChannels() {
        return alarmInChannels;
    }

    public void setAlarmInChannels(int alarmInChannels) {
        this.alarmInChannels = alarmInChannels;
    }

    public String getDeviceUsername() {
        return deviceUsername;
    }

    public void setDeviceUsername(String deviceUsername) {
        this.deviceUsername = deviceUsername;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(String encryptMode) {
        this.encryptMode = encryptMode;
    }

    /** 1 for a custom key, 0 for the default one. */
    public int getEncryptModeIntValue() {
        // Any value other than "custom", ignoring case, including null and "DEFAULT", gives 0.
        return EncryptMode.custom.name().equalsIgnoreCase(encryptMode) ? 1 : 0;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrivateMediaPort() {
        return privateMediaPort;
    }

    public void setPrivateMediaPort(String privateMediaPort) {
        this.privateMediaPort = privateMediaPort;
    }

    public String getRtsp_port() {
        return rtsp_port;
    }

    public void setRtsp_port(String rtsp_port) {
        this.rtsp_port = rtsp_port;
    }

    public String getStreamEntryAddr() {
        return streamEntryAddr;
    }

    public void setStreamEntryAddr(String streamEntryAddr) {
        this.streamEntryAddr = streamEntryAddr;
    }

    public String getSdcardStatus() {
        return sdcardStatus;
    }

    public void setSdcardStatus(String sdcardStatus) {
        this.sdcardStatus = sdcardStatus;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    /** Shared to this account by another one (any share state but "owner"). */
    public boolean isShare() {
        // For example, "share" or "auth" gives true; null, "" or "OWNER" gives false.
        return shareStatus != null && shareStatus.length() > 0 && !"owner".equalsIgnoreCase(shareStatus);
    }

    public String getShareToOthers() {
        return shareToOthers;
    }

    public void setShareToOthers(String shareToOthers) {
        this.shareToOthers = shareToOthers;
    }

    public boolean hasSharedToOthers() {
        // True only for "shareToOthers" ignoring case; null gives false.
        return ShareToOthersState.shareToOthers.name().equalsIgnoreCase(shareToOthers);
    }

    public boolean isCanBeUpgrade() {
        return canBeUpgrade;
    }

    public void setCanBeUpgrade(boolean canBeUpgrade) {
        this.canBeUpgrade = canBeUpgrade;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    /** The safety code printed on the device's label. */
    public String getScCode() {
        return scCode;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getLastOfflineTime() {
        return lastOfflineTime;
    }

    public void setLastOfflineTime(String lastOfflineTime) {
        this.lastOfflineTime = lastOfflineTime;
    }

    public String getLockState() {
        return lockState;
    }

    public void setLockState(String lockState) {
        this.lockState = lockState;
    }

    public String getNetworkAccessType() {
        return networkAccessType;
    }

    public void setNetworkAccessType(String networkAccessType) {
        this.networkAccessType = networkAccessType;
    }

    public String getSceneMode() {
        return sceneMode;
    }

    public void setSceneMode(String sceneMode) {
        this.sceneMode = sceneMode;
    }

    /** The device's large header picture, if the cloud has one. */
    public String getHDImage() {
        return hdImage;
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

    public String getWifiSsId() {
        return wifiSsId;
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

    public DeviceEletricInfo getElectricInfo() {
        // Always returns a new object, even when every reading is null, unlike
        // DHChannel.getElectricInfo, which returns null in that case.
        return new DeviceEletricInfo(electricType, electric, alkElec, litElec);
    }

    public DHNetworkSignal getNetworkSignal() {
        return networkSignal;
    }

    public void setNetworkSignal(DHNetworkSignal networkSignal) {
        this.networkSignal = networkSignal;
    }

    public List<DHChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<DHChannel> channels) {
        // The passed list is kept as given, not copied. A null list throws NullPointerException in
        // the loop. Channels take the deviceId held at this moment, and a later setDeviceId does
        // not reach them.
        this.channels = channels;
        for (DHChannel channel : channels) {
            channel.setDhDevice(this);
            channel.setDeviceId(deviceId);
        }
    }

    public List<DHAp> getAps() {
        return aps;
    }

    public void setAps(List<DHAp> aps) {
        // Same contract as setChannels: the list is kept as given, each accessory gets this device
        // and the current deviceId, and a null list throws.
        this.aps = aps;
        for (DHAp ap : aps) {
            ap.setDhDevice(this);
            ap.setDeviceId(deviceId);
        }
    }

    /** The device's fields as lines of "name: value", for the device-info text page. */
    public String deviceInfoString() {
        // Null fields print as the text "null". Only these listed fields appear; channels,
        // accessories and credentials are left out.
        return "deviceId: " + deviceId + "\nname: " + name + "\nstatus: " + status + "\ncatalog: " + catalog
                + "\ndeviceModel: " + deviceModel + "\ndeviceModelName: " + deviceModelName + "\nbrand: " + brand
                + "\nability: " + ability + "\naccessType: " + accessType + "\nchannelNum: " + channelNum
                + "\nshareStatus: " + shareStatus + "\nnetworkAccessType: " + networkAccessType;
    }
}
