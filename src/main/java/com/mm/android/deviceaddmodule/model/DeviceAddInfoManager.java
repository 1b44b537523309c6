package com.mm.android.deviceaddmodule.model;

import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;

/**
 * Holds the state of the running device-add flow. The host starts each flow with a fresh
 * DeviceAddInfo; every page reads and writes that one object.
 */
public class DeviceAddInfoManager {
    private static final DeviceAddInfoManager INSTANCE = new DeviceAddInfoManager();

    private DeviceAddInfo deviceAddInfo = new DeviceAddInfo();
    private boolean connecting;
    private boolean bindStarted;
    private IotNetworkInfo iotNetworkInfo;

    public static DeviceAddInfoManager getInstance() {
        return INSTANCE;
    }

    public DeviceAddInfo getDeviceAddInfo() {
        return deviceAddInfo;
    }

    /** Starts a new flow: the info of the last one is dropped. */
    public DeviceAddInfo reset() {
        deviceAddInfo = new DeviceAddInfo();
        connecting = false;
        bindStarted = false;
        iotNetworkInfo = null;
        return deviceAddInfo;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isBindStarted() {
        return bindStarted;
    }

    public void setBindStarted(boolean bindStarted) {
        this.bindStarted = bindStarted;
    }

    /** The hotspot guide of the IoT product being added. */
    public IotNetworkInfo getIotNetworkInfo() {
        return iotNetworkInfo;
    }

    public void setIotNetworkInfo(IotNetworkInfo iotNetworkInfo) {
        this.iotNetworkInfo = iotNetworkInfo;
    }
}
