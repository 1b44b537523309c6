package com.mm.android.devicelogmodule.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_STARTSERACH_DEVICE;
import com.company.NetSDK.NET_OUT_STARTSERACH_DEVICE;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the LAN once a second until the time runs out, telling the screen what it found each
 * second and the whole list at the end. Devices are told apart by serial number.
 */
public class LoginHelper implements MvpPresenter {
    private final DeviceSearchContract.DeviceSearchCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DEVICE_NET_INFO_EX> found = new ArrayList<>();
    private String targetDeviceId;
    private int secondsLeft;
    /** Counts the searches started and stopped: a stop from a callback ends the loop it runs in. */
    private int run;

    public LoginHelper(DeviceSearchContract.DeviceSearchCallback callback) {
        this.callback = callback;
    }

    public void start(int timeoutMillis) {
        startWithDevice(null, timeoutMillis);
    }

    /** Only the device with this serial number is reported, when one is given. */
    public void startWithDevice(String deviceId, int timeoutMillis) {
        stop();
        targetDeviceId = deviceId;
        found.clear();
        secondsLeft = timeoutMillis / 1000;
        final int current = run;
        handler.post(() -> searchOnce(current));
    }

    private void searchOnce(final int current) {
        NET_IN_STARTSERACH_DEVICE in = new NET_IN_STARTSERACH_DEVICE();
        in.cbSearchDevices = (searchHandle, reply) -> {
            String sn = new String(reply.stuDevInfo.szSerialNo).trim();
            if (TextUtils.isEmpty(sn) || (targetDeviceId != null && !targetDeviceId.equalsIgnoreCase(sn))) {
                return;
            }
            synchronized (found) {
                for (int i = 0; i < found.size(); i++) {
                    if (new String(found.get(i).szSerialNo).trim().equals(sn)) {
                        found.set(i, reply.stuDevInfo);
                        return;
                    }
                }
                found.add(reply.stuDevInfo);
            }
        };
        long searchHandle = INetSDK.StartSearchDevicesEx(in, new NET_OUT_STARTSERACH_DEVICE());
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
        }
        secondsLeft--;
        callback.onDevicesFound(Math.max(secondsLeft, 0), snapshot());
        if (current != run) {
            return;
        }
        if (secondsLeft <= 0) {
            callback.onSearchFinished();
            callback.onDeviceListReceived(snapshot());
        } else {
            handler.postDelayed(() -> searchOnce(current), 1000);
        }
    }

    private List<DEVICE_NET_INFO_EX> snapshot() {
        synchronized (found) {
            return new ArrayList<>(found);
        }
    }

    public void stop() {
        run++;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
    }
}
