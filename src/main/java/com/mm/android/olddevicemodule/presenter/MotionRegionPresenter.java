/*
 * Reads and writes a channel's motion detection grid on the device through the device SDK. All SDK
 * work runs in order on one worker thread, and every result comes back on the main thread.
 * loadMotionInfo opens the session kept in loginHandle, which save then reuses. save writes into
 * the config that the view returns from getMotionInfo. release drops pending results and logs out
 * on the worker.
 */
package com.mm.android.olddevicemodule.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_IN_STARTSERACH_DEVICE;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_STARTSERACH_DEVICE;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.view.contract.IMotionRegionView;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The motion detection area of an older device's channel, read from and written to the device
 * itself through the device SDK ("MotionDetect" config): the device is looked for on the LAN by
 * its serial and logged in to with the account that the cloud lists for it. Taps on the page:
 * the channel (pick another), save (the grid as drawn) and clear (no area).
 */
public class MotionRegionPresenter implements View.OnClickListener {
    private static final String MOTION_DETECT = "MotionDetect";
    private static final int BUFFER_SIZE = 64 * 1024;
    private final IMotionRegionView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread keeps login, reads, saves and logout in order, and loginHandle is only touched
     * inside tasks on this thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private long loginHandle;
    /**
     * Set by release and checked before each posted result runs, so a closed page is not updated.
     */
    private volatile boolean released;

    public MotionRegionPresenter(IMotionRegionView view) {
        this.view = view;
    }

    /** Reads the channel's motion config; the view hears onGetMotionInfo. */
    public void loadMotionInfo(final Device device, final int channelNum) {
        view.showProgressDialog(0, false, null);
        worker.execute(() -> {
            CFG_MOTION_INFO info = new CFG_MOTION_INFO();
            char[] buffer = new char[BUFFER_SIZE];
            int result = login(device.getDeviceId());
            // The config is fetched and parsed only when login returned 0. A failed fetch or parse
            // replaces the 0 with the SDK's last error, so read is 0 only when info holds the
            // device's config.
            if (result == 0 && !(INetSDK.GetNewDevConfig(loginHandle, MOTION_DETECT, channelNum, buffer, BUFFER_SIZE, 0, 5000)
                    && INetSDK.ParseData(MOTION_DETECT, buffer, info, null))) {
                result = INetSDK.GetLastError();
            }
            final int read = result;
            post(() -> {
                view.hideProgressDialog();
                view.onGetMotionInfo(read, info);
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.channel_selected_container) {
            view.onSelectChannel(v.getContext(), 0);
        } else if (id == R.id.motion_edit) {
            save(view.getMotionAreas());
        } else if (id == R.id.motion_delete) {
            byte[][] areas = view.getMotionAreas();
            // Clearing saves an all-zero grid of the drawn grid's shape. An empty grid gives 0
            // columns, so areas[0] is never read.
            save(new byte[areas.length][areas.length == 0 ? 0 : areas[0].length]);
        }
    }

    /** Writes the grid into the config last read and that to the device; a refused one shows the last grid again. */
    private void save(final byte[][] areas) {
        final CFG_MOTION_INFO info = view.getMotionInfo();
        // Nothing has been read yet, so there is no config to write into.
        if (info == null) {
            return;
        }
        final int channelNum = view.getChannelNum();
        view.showProgressDialog(0, false, null);
        worker.execute(() -> {
            // With abDetectRegion set, the grid lives in the first region entry; otherwise it
            // lives in byRegion. The drawn grid is copied in, clipped per row and in row count to
            // the smaller size. For example, 18 drawn rows into 22 stored rows fill only the first
            // 18.
            byte[][] region = info.abDetectRegion ? info.stuRegion[0].byRegion : info.byRegion;
            for (int row = 0; row < areas.length && row < region.length; row++) {
                System.arraycopy(areas[row], 0, region[row], 0, Math.min(areas[row].length, region[row].length));
            }
            char[] buffer = new char[BUFFER_SIZE];
            // The config is sent only if packing it succeeded. Either failure is reported with the
            // SDK's last error.
            final boolean saved = INetSDK.PacketData(MOTION_DETECT, info, buffer, BUFFER_SIZE)
                    && INetSDK.SetNewDevConfig(loginHandle, MOTION_DETECT, channelNum, buffer, BUFFER_SIZE, 0, 0, 5000);
            final int error = saved ? 0 : INetSDK.GetLastError();
            post(() -> {
                view.hideProgressDialog();
                if (saved) {
                    view.onGetMotionInfo(0, info);
                    view.showToast(UnifiedApi.getAppProvider().getAppContext().getString(R.string.device_settings_motion_saved));
                } else {
                    view.showErrorToast(R.string.device_settings_motion_save_failed, error);
                    view.restoreMotionAreas();
                }
            });
        });
    }

    /** 0 once a session to the device is open, else the device SDK's error. */
    private int login(final String deviceSn) {
        // An open session is reused until release logs out.
        if (loginHandle != 0) {
            return 0;
        }
        final DEVICE_NET_INFO_EX[] found = new DEVICE_NET_INFO_EX[1];
        NET_IN_STARTSERACH_DEVICE search = new NET_IN_STARTSERACH_DEVICE();
        search.cbSearchDevices = (handle, info) -> {
            if (deviceSn.equals(new String(info.stuDevInfo.szSerialNo).trim())) {
                found[0] = info.stuDevInfo;
            }
        };
        long searchHandle = INetSDK.StartSearchDevicesEx(search, new NET_OUT_STARTSERACH_DEVICE());
        // Waits up to 30 × 100 ms, about 3 seconds, and stops early once a serial matches.
        for (int i = 0; i < 30 && found[0] == null; i++) {
            SystemClock.sleep(100);
        }
        INetSDK.StopSearchDevices(searchHandle);
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceSn);
        // No LAN match, or no cached record for the serial, gives the network error.
        if (found[0] == null || device == null) {
            return INetSDK.NET_NETWORK_ERROR;
        }
        NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY in = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
        System.arraycopy(found[0].szIP, 0, in.szIP, 0, Math.min(found[0].szIP.length, in.szIP.length));
        in.nPort = found[0].nPort;
        copy(device.getDeviceUsername(), in.szUserName);
        copy(device.getDevicePassword(), in.szPassword);
        NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY out = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
        loginHandle = INetSDK.LoginWithHighLevelSecurity(in, out);
        // A zero handle means the login failed and out.nError says why. A non-zero handle is kept
        // for later calls.
        return loginHandle != 0 ? 0 : out.nError;
    }

    private static void copy(String text, byte[] field) {
        // A null username or password is sent as empty. Longer text is cut to the field's size,
        // and the default charset is used.
        byte[] bytes = text == null ? new byte[0] : text.getBytes();
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
    }

    private void post(Runnable task) {
        mainHandler.post(() -> {
            if (!released) {
                task.run();
            }
        });
    }

    /** Drops the page's results and logs out of the device. */
    public void release() {
        released = true;
        // Logout is queued behind any running load or save. shutdown still lets queued tasks
        // finish but refuses new ones.
        worker.execute(() -> {
            if (loginHandle != 0) {
                INetSDK.Logout(loginHandle);
            }
        });
        worker.shutdown();
    }
}
