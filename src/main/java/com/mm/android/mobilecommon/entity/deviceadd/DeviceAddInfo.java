/*
 * Mutable state for adding a device. Strings start as "" and channelNum as 1, so a half-filled
 * object reads without nulls. Fields that have no setter here are filled only by code that writes
 * fields directly. hasAbility answers ability questions from one comma-separated string. The
 * transient fields hold the user's choices and secrets for the running flow and are left out by
 * Java serialization.
 */
package com.mm.android.mobilecommon.entity.deviceadd;

import java.io.Serializable;

/**
 * The state of one device-add flow: what the code or the user gave (SN, model, security code),
 * what the cloud says about the device, and the choices made on the way (config mode, Wi-Fi,
 * password). The cloud's device-add info fills the same field names.
 */
public class DeviceAddInfo implements Serializable {
    public enum Status {online, offline, sleep, upgrading}

    public enum BindStatus {unbind, bindByMe, bindByOther}

    public enum DeviceType {device, ap, iot}

    public enum ConfigMode {SoftAP, LAN, SoundWave, SmartConfig, NBIOT, Location}

    public enum DeviceAddType {SOFTAP, LAN, WLAN, AP, NBIOT, LOCAL, ONLINE}

    /**
     * A location with both coordinates as strings that start empty; this class gives no way to set
     * them.
     */
    public static class GpsInfo implements Serializable {
        private String longitude = "";
        private String latitude = "";

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }

    /** The gateway that an accessory (AP) is paired to. */
    public static class GatewayInfo implements Serializable {
        /**
         * Final, so changing the gateway means setting a new GatewayInfo.
         */
        private final String sn;

        public GatewayInfo(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }
    }

    private String deviceSn = "";
    private String deviceCodeModel = "";
    private String sc = "";
    private String nc = "";
    private String imeiCode = "";
    private boolean deviceExist;
    private String deviceModel = "";
    private String modelName = "";
    private String deviceModelNameAlias = "";
    private String deviceDefaultName = "";
    /**
     * Holds the enum's name, "device", not the enum itself, so compare it against DeviceType
     * names.
     */
    private String type = DeviceType.device.name();
    private String brand = "";
    private String ability = "";
    private String configMode = "";
    private String status = "";
    /**
     * status and bindStatus stay "" until the cloud reply fills them; bindStatus has no setter
     * here.
     */
    private String bindStatus = "";
    private boolean p2pDev;
    private boolean support5G;
    /**
     * Defaults to 1, so a device whose info gives no channel count counts as single-channel.
     */
    private int channelNum = 1;
    private String recordSaveDays = "";
    private String watchSetupVideoUrl = "";
    private String productId = "";
    private String sectionId = "";
    private DeviceIntroductionInfo devIntroductionInfo;
    /**
     * From here on the fields are transient. After Java deserialization they come back as null or
     * false, because field initializers do not run then: devicePwd, ssid and gpsInfo, for example,
     * read null rather than "" or an empty GpsInfo.
     */
    private transient GatewayInfo gatewayInfo;
    private transient boolean deviceDetail;
    private transient DeviceAddType curDeviceAddType;
    private transient boolean wifiOfflineMode;
    private transient String devicePwd = "";
    private transient String regCode = "";
    private transient String ssid = "";
    private transient String wifiPwd = "";
    private transient GpsInfo gpsInfo = new GpsInfo();

    /**
     * Splits ability on commas, trims each part and matches the whole part ignoring case. With
     * "WLAN, SoftAP", the name "softap" gives true but "Soft" gives false. ability must not be
     * null.
     */
    public boolean hasAbility(String name) {
        for (String one : ability.split(",")) {
            if (one.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceCodeModel() {
        return deviceCodeModel;
    }

    public void setDeviceCodeModel(String deviceCodeModel) {
        this.deviceCodeModel = deviceCodeModel;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public String getNc() {
        return nc;
    }

    public String getImeiCode() {
        return imeiCode;
    }

    /**
     * Reads deviceExist, the field that the cloud's reply fills; the getter's name differs from
     * the field's.
     */
    public boolean isDeviceInServer() {
        return deviceExist;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceModelNameAlias() {
        return deviceModelNameAlias;
    }

    public String getDeviceDefaultName() {
        return deviceDefaultName;
    }

    public String getType() {
        return type;
    }

    public String getBrand() {
        return brand;
    }

    public String getConfigMode() {
        return configMode;
    }

    public void setConfigMode(String configMode) {
        this.configMode = configMode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public boolean isP2PDev() {
        return p2pDev;
    }

    public boolean isSupport5G() {
        return support5G;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public String getRecordSaveDays() {
        return recordSaveDays;
    }

    public String getWatchSetupVideoUrl() {
        return watchSetupVideoUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public DeviceIntroductionInfo getDevIntroductionInfo() {
        return devIntroductionInfo;
    }

    public GatewayInfo getGatewayInfo() {
        return gatewayInfo;
    }

    public void setGatewayInfo(GatewayInfo gatewayInfo) {
        this.gatewayInfo = gatewayInfo;
    }

    public boolean isDeviceDetail() {
        return deviceDetail;
    }

    public void setDeviceDetail(boolean deviceDetail) {
        this.deviceDetail = deviceDetail;
    }

    /**
     * Null until a step of the flow sets it.
     */
    public DeviceAddType getCurDeviceAddType() {
        return curDeviceAddType;
    }

    public void setCurDeviceAddType(DeviceAddType curDeviceAddType) {
        this.curDeviceAddType = curDeviceAddType;
    }

    public boolean isWifiOfflineMode() {
        return wifiOfflineMode;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getRegCode() {
        return regCode;
    }

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /** The password of the Wi-Fi (ssid) that the device is to join. */
    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    /**
     * Returns the held object itself, so all callers share the same instance.
     */
    public GpsInfo getGpsInfo() {
        return gpsInfo;
    }
}
