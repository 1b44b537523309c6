package com.mm.android.devicemodule.devicemanager.p_setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * What a settings page tells about its device as it opens: an offline device is said to be
 * offline; then (on the next turn of the main loop) the page carries on through its callback.
 */
public class DevicePopupHelper {
    public interface Callback2 {
        void onCallback();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback2 callback;

    public DevicePopupHelper(Activity activity, String deviceId) {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        if (activity != null && device != null && device.isOffline()) {
            Toast.makeText(activity, R.string.device_manager_device_offline, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DevicePopupHelper.this.callback != null) {
                    DevicePopupHelper.this.callback.onCallback();
                }
            }
        });
    }

    public void release() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }
}
