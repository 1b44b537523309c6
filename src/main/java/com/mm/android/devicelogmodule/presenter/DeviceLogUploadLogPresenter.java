/*
 * Runs the device-log transfers on worker threads: a download of the device's log through the
 * NetSDK session held in DeviceLogManager's params, and an upload of a local log file to the cloud
 * as one Base64 request. Both first call startTransfer, and every result reaches the view through
 * post, which runs it on the main thread and drops it once the transfer is stopped. Progress is
 * given in percent, and an upload reports only 100 on success.
 */
package com.mm.android.devicelogmodule.presenter;

import android.os.Handler;
import android.util.Base64;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicelogmodule.contract.transmit.DownloadLogView;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;
import com.telberen.client.api.device.DeviceApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // Read on the calling thread before the worker starts, so the login handle must already be
        // set in these params.
        final DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        DeviceLogManager.getInstance().startTransfer();
        new Thread(() -> {
            File file = new File(DeviceLogActions.buildDeviceLogFilePath(params.getDeviceId()));
            file.getParentFile().mkdirs();
            long handle = INetSDK.StartDownloadLog(params.getLoginSuccessHandle(), file.getPath(),
                    (downloadHandle, total, done) -> post(() -> view.onProgress((int) (done * 100L / total))));
            // A zero handle means the SDK refused to start; otherwise only progress is reported.
            if (handle == 0) {
                final int error = INetSDK.GetLastError();
                // The SDK's no-log error becomes -1, so the view can tell an empty log from other
                // failures.
                post(() -> view.onDownloadFailed(error == INetSDK.NET_ERROR_NO_LOG ? -1 : error));
            }
        }).start();
    }

    /** Sends the file, Base64-encoded, to the cloud's "device.log.Upload". */
    public void startUpload(final ClientLogFileInfo uploadInfo) {
        DeviceLogManager.getInstance().startTransfer();
        new Thread(() -> {
            // Stays -1 when reading, encoding or the request throws, so any exception counts as a
            // failed upload.
            int code = -1;
            try {
                JSONObject params = new JSONObject().put("deviceId", uploadInfo.getDeviceId())
                        .put("fileName", uploadInfo.getFileName())
                        .put("functionId", uploadInfo.getFunctionId() == null ? "" : uploadInfo.getFunctionId().name())
                        .put("content", Base64.encodeToString(readFile(uploadInfo.getFilePath()), Base64.NO_WRAP));
                // The request waits up to 30000 ms, and a code of 0 from filtration means success.
                code = RestApi.getInstance().filtration(RestApi.getInstance().request(new DeviceApi("device.log.Upload", params), 30000));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            final boolean uploaded = code == 0;
            post(() -> {
                if (uploaded) {
                    view.onProgress(100);
                } else {
                    view.onUploadFailed();
                }
            });
        }).start();
    }

    private static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB chunks until read returns -1 at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Nothing reaches the page once the transfer was stopped. */
    private void post(Runnable action) {
        mainHandler.post(() -> {
            // Checked when the action runs rather than when it is posted, so a stop between the
            // two still suppresses it.
            if (!DeviceLogManager.getInstance().isTransferStopped()) {
                action.run();
            }
        });
    }
}
