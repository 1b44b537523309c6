package com.mm.android.devicelogmodule.entity;

/**
 * The result pages of the device log tool.
 */
public enum DeviceLogResult {
    StartDownload, DownloadSucceed, DownloadFailed, NoDebugInfoFile, CollectSucceed, UploadSucceed, UploadFailed, NotSupport
}
