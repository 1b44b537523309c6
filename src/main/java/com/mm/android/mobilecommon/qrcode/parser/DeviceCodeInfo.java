package com.mm.android.mobilecommon.qrcode.parser;

import java.io.Serializable;

/**
 * What a device's QR code says: serial number, device type (model) and safety code.
 */
public class DeviceCodeInfo implements Serializable {
    private String serialNumber = "";
    private String deviceType = "";
    private String safetyCode = "";

    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getSafetyCode() { return safetyCode; }
    public void setSafetyCode(String safetyCode) { this.safetyCode = safetyCode; }
}
