package com.mm.android.devicelogmodule.contract.transmit;

/**
 * The page that shows a log download from the device, or an upload to the cloud.
 */
public interface DownloadLogView {
    /** Percent done; 100 ends the transfer. */
    void onProgress(int progress);

    /** -1: the device has no log to give. */
    void onDownloadFailed(int results);

    void onUploadFailed();
}
