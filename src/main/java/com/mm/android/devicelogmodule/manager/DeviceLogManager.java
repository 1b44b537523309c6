package com.mm.android.devicelogmodule.manager;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * State of one run of the device log tool: the launch choices, the device and its session, the
 * log file, and the collection on the device.
 */
public class DeviceLogManager {
    private static final DeviceLogManager INSTANCE = new DeviceLogManager();

    /** true: the log is collected on the device for a while; false: the device's log is downloaded */
    public boolean collectDeviceLog;
    public ClientLogFileInfo.FunctionId functionId;
    /** the phone joined the device's hotspot by itself */
    public boolean autoConnected;
    /** the device hotspot that the phone was joined to, if any */
    public String hotspotSsid;
    /** the file to upload, with whose it is */
    public ClientLogFileInfo uploadInfo;
    private DeviceLogParams params = new DeviceLogParams();
    private volatile boolean transferStopped;

    public static DeviceLogManager getInstance() {
        return INSTANCE;
    }

    public DeviceLogParams getDeviceLogParams() {
        return params;
    }

    public void setDeviceId(String deviceId) {
        params.setDeviceId(deviceId);
    }

    public void setDevicePassword(String devicePassword) {
        params.setDevicePassword(devicePassword);
    }

    public void setScCode(String scCode) {
        params.setScCode(scCode);
    }

    public DeviceLogParams updateDeviceType(String deviceType) {
        params.setDeviceType(deviceType);
        return params;
    }

    /** Takes the address, serial and init status of a device the LAN search found. */
    public DeviceLogParams selectDevice(DEVICE_NET_INFO_EX device) {
        params.setDeviceId(new String(device.szSerialNo).trim());
        params.setIp(new String(device.szIP).trim());
        params.setPort(device.nPort == 0 ? 37777 : device.nPort);
        params.setMac(new String(device.szMac).trim());
        params.setDeviceInitStatus(device.byInitStatus);
        return params;
    }

    /** The phone is on the device's hotspot: the device is the hotspot's gateway. */
    public DeviceLogParams createParamsByGateway(String gatewayIp) {
        params.setIp(gatewayIp);
        return params;
    }

    public void setDeviceLogFilePath(String filePath) {
        params.setDeviceLogFilePath(filePath);
        params.setDeviceLogFileName(new File(filePath).getName());
        prepareUpload();
    }

    /** Packs the log collected on the device into a zip of this name, which is then uploaded. */
    public void setZipName(String zipName) {
        File zip = new File(DeviceLogActions.getLogDir(), zipName);
        File collected = new File(DeviceLogActions.getLogDir(), params.getDeviceId() + "_collect.log");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(collected)) {
            out.putNextEntry(new ZipEntry(collected.getName()));
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        } catch (IOException e) {
            zip.delete();
        }
        // The collected log is kept when zipping failed; the upload of the missing zip then fails.
        if (zip.exists()) {
            collected.delete();
        }
        params.setDeviceLogFilePath(zip.getPath());
        params.setDeviceLogFileName(zipName);
        prepareUpload();
    }

    private void prepareUpload() {
        uploadInfo = new ClientLogFileInfo();
        uploadInfo.setDeviceId(params.getDeviceId());
        uploadInfo.setFilePath(params.getDeviceLogFilePath());
        uploadInfo.setFileName(params.getDeviceLogFileName());
        uploadInfo.setFunctionId(functionId);
    }

    /** Starts collecting on the device; the callback gets what 1 when it runs, what 0 when not. */
    public void startCollect(final MessageCallback callback) {
        final long handle = params.getLoginSuccessHandle();
        new Thread(() -> {
            boolean started = INetSDK.StartCollectLog(handle);
            new Handler(Looper.getMainLooper()).post(() -> callback.sendEmptyMessage(started ? 1 : 0));
        }).start();
    }

    /** Ends the collection; the device writes what it logged meanwhile into the log folder. */
    public void stopCollect() {
        DeviceLogActions.getLogDir().mkdirs();
        INetSDK.StopCollectLog(params.getLoginSuccessHandle(), new File(DeviceLogActions.getLogDir(), params.getDeviceId() + "_collect.log").getPath());
    }

    public void startTransfer() {
        transferStopped = false;
    }

    public boolean isTransferStopped() {
        return transferStopped;
    }

    public void stopDownload() {
        transferStopped = true;
    }

    public void stopUpload() {
        transferStopped = true;
    }

    public void release() {
        params = new DeviceLogParams();
        collectDeviceLog = false;
        functionId = null;
        autoConnected = false;
        hotspotSsid = null;
        uploadInfo = null;
    }
}
