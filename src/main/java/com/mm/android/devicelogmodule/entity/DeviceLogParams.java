package com.mm.android.devicelogmodule.entity;

/**
 * The device the log tool works on: what the launch gave (id, password, SC code), what the LAN
 * search found (address, init status), the NetSDK session, and the log file taken from it.
 */
public class DeviceLogParams {
    private String deviceId;
    private String devicePassword;
    private String scCode;
    private String deviceType;
    private String ip;
    private int port = 37777;
    private String mac;
    private byte deviceInitStatus;
    private long loginSuccessHandle;
    private String deviceLogFilePath;
    private String deviceLogFileName;

    /** The lowest bit of the init status is set while the device waits for its first password. */
    public boolean isNeedInit() {
        return (deviceInitStatus & 0x1) == 1;
    }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDevicePassword() { return devicePassword; }
    public void setDevicePassword(String devicePassword) { this.devicePassword = devicePassword; }
    public String getScCode() { return scCode; }
    public void setScCode(String scCode) { this.scCode = scCode; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public byte getDeviceInitStatus() { return deviceInitStatus; }
    public void setDeviceInitStatus(byte deviceInitStatus) { this.deviceInitStatus = deviceInitStatus; }
    public long getLoginSuccessHandle() { return loginSuccessHandle; }
    public void setLoginSuccessHandle(long loginSuccessHandle) { this.loginSuccessHandle = loginSuccessHandle; }
    public String getDeviceLogFilePath() { return deviceLogFilePath; }
    public void setDeviceLogFilePath(String deviceLogFilePath) { this.deviceLogFilePath = deviceLogFilePath; }
    public String getDeviceLogFileName() { return deviceLogFileName; }
    public void setDeviceLogFileName(String deviceLogFileName) { this.deviceLogFileName = deviceLogFileName; }
}
