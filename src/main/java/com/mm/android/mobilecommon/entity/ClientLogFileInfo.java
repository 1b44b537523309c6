package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A log file taken from a device, to be uploaded: whose it is, where it lies, and for which
 * function the user fetched it.
 */
public class ClientLogFileInfo implements Serializable {
    public enum FunctionId {
        AddingDeviceLog, OfflineDeviceLog
    }

    private String deviceId;
    private String filePath;
    private String fileName;
    private FunctionId functionId;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public FunctionId getFunctionId() { return functionId; }
    public void setFunctionId(FunctionId functionId) { this.functionId = functionId; }
}
