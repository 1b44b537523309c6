/*
 * Mutable record for one entry on a device detail page, holding identity, status, network and
 * battery readings and an optional access-point record. Nothing is checked on set: unset strings
 * stay null, unset numbers stay 0 and flags stay false. The exceptions are visible, which starts
 * true, and electric, which starts at -1. Several getters read the same field under a second name,
 * so one setter feeds both.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.model;

import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.entity.device.DHAp;

public class DeviceDetailInfo {
    private DeviceMainPageHelper.ChildType childType;

    private DHAp apInfo;
    private String id;
    private String name;
    private String desc;
    private String model;
    private int count;
    private String mac;
    private boolean online;
    private boolean enabled;
    private boolean available;
    /**
     * No member of this class assigns visible, so isVisible returns true for every instance.
     */
    private boolean visible = true;

    private int port;
    private String address;
    private String serial;
    private String region;
    private String nickname;
    private String token;
    private String url;

    public DeviceMainPageHelper.ChildType getChildType() {
        return childType;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setChildType(DeviceMainPageHelper.ChildType childType) {
        this.childType = childType;
    }

    public void setApInfo(DHAp apInfo) {
        this.apInfo = apInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Reads id, the same field that getItemId returns.
     */
    public String getId() {
        return id;

    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getName() {
        return name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Writes only the enabled field; online changes through setOnline alone.
     */
    public void setEnabled(boolean isOnline) {
        this.enabled = isOnline;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getPort() {
        return port;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setRegion(String region) {
        this.region = region;

    }

    public String getModel() {
        return model;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSerial() {
        return serial;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCount() {
        return count;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegion() {
        return region;
    }

    public String getMac() {
        return mac;
    }

    public String getToken() {
        return token;
    }

    public boolean isOnline() {
        return online;
    }

    public String getAddress() {
        return address;
    }

    public DHAp getApInfo() {
        return apInfo;
    }

    private String deviceId;
    private String deviceModelName;
    private String status;
    private String remindStatus;
    private boolean shared;
    private boolean editMode;
    private String electricLinkEnable;
    /**
     * Starting at -1 keeps an unset battery level distinct from a set value of 0.
     */
    private int electric = -1;
    private String wifiLinkEnable;
    private String wifiIntensity;
    private int type;
    private String hubType;

    /** The id of the child (channel or AP id). */
    public String getItemId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getDeviceName() {
        // Returns name, the same value as getName.
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(String remindStatus) {
        this.remindStatus = remindStatus;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** A child that cannot be opened (not available). */
    public boolean isItemDisabled() {
        // Since available defaults to false, a new instance counts as disabled until
        // setAvailable(true) is called.
        return !available;
    }

    public String getApType() {
        // Yields null when no access-point record has been set, instead of dereferencing it.
        return apInfo == null ? null : apInfo.getApType();
    }

    public String getElectricLinkEnable() {
        return electricLinkEnable;
    }

    /** The battery level in percent, -1 when not known. */
    public int getElectric() {
        return electric;
    }

    /**
     * Stores the type string and the level together. For example, setElectric(t, 80) makes
     * getElectric and getElectricState both return 80 and getElectricLinkEnable return t.
     */
    public void setElectric(String electricType, int electric) {
        this.electricLinkEnable = electricType;
        this.electric = electric;
    }

    public int getElectricState() {
        // Reads the same field as getElectric, including its -1 default.
        return electric;
    }

    public String getWifiLinkEnable() {
        return wifiLinkEnable;
    }

    public String getWifiIntensity() {
        return wifiIntensity;
    }

    /**
     * Sets the link flag and the intensity as a pair; neither has its own setter.
     */
    public void setWifi(String wifiLinkEnable, String wifiIntensity) {
        this.wifiLinkEnable = wifiLinkEnable;
        this.wifiIntensity = wifiIntensity;
    }

    public String getNetAccessText() {
        // Returns wifiIntensity, so it follows the second argument of setWifi.
        return wifiIntensity;
    }

    public String getSimStateText() {
        // Returns the status string, the same value that getStatus returns and setStatus writes.
        return status;
    }

    /** The kind of a hub child; 6 is a hub that holds its most cameras. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHubType() {
        return hubType;
    }
}
