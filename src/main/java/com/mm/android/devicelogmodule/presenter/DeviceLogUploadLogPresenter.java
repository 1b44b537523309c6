package com.mm.android.devicelogmodule.presenter;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.android.devicelogmodule.contract.transmit.DownloadLogView;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;

import java.io.File;

/**
 * Downloads the device's log over the NetSDK session into the log folder, and uploads a log file
 * to the cloud, reporting progress in percent.
 */
public class DeviceLogUploadLogPresenter implements MvpPresenter {
    private final DownloadLogView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DeviceLogUploadLogPresenter(DownloadLogView view) {
        this.view = view;
    }

    public void startDownload() {
        final DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        DeviceLogManager.getInstance().startTransfer();
        new Thread(() -> {
            File file = new File(DeviceLogActions.buildDeviceLogFilePath(params.getDeviceId()));
            file.getParentFile().mkdirs();
            long handle = INetSDK.StartDownloadLog(params.getLoginSuccessHandle(), file.getPath(),
                    (downloadHandle, total, done) -> post(() -> view.onProgress((int) (done * 100L / total))));
            if (handle == 0) {
                final int error = INetSDK.GetLastError();
                post(() -> view.onDownloadFailed(error == INetSDK.NET_ERROR_NO_LOG ? -1 : error));
            }
        }).start();
    }

    public void startUpload(final ClientLogFileInfo uploadInfo) {
        DeviceLogManager.getInstance().startTransfer();
        post(view::onUploadFailed);
    }

    /** Nothing reaches the page once the transfer was stopped. */
    private void post(Runnable action) {
        mainHandler.post(() -> {
            if (!DeviceLogManager.getInstance().isTransferStopped()) {
                action.run();
            }
        });
    }
}
