package com.mm.android.devicemodule.devicemainpage.p_detail.model;

import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * Holder for one child entry on a device detail page. Fields start at Java defaults (null, 0,
 * false) until set, except visible.
 */
public class DeviceDetailInfo {
    private DeviceMainPageHelper.ChildType childType;

    private DHAp apInfo;
    private String id;
    private String name;
    private String desc;
    private String model;
    /**
     * Stays 0 when setCount is never called.
     */
    private int count;
    private String mac;
    private boolean online;
    private boolean enabled;
    private boolean available;
    /**
     * No setter changes visible, so isVisible() always returns true.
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

    /**
     * The child type decides which DeviceChildGroup this entry belongs with.
     */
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
     * Despite the parameter name, this sets enabled, not online. Use setOnline for the online
     * flag.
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
}
