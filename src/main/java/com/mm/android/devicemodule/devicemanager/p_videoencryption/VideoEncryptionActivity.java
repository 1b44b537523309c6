package com.mm.android.devicemodule.devicemanager.p_videoencryption;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.olddevicemodule.base.DeviceBaseFragmentActivity;
import com.mm.android.olddevicemodule.view.encryption.VideoEncryptionFragment;

/**
 * The video encryption page of a device (VideoEncryptionFragment), opened by the settings' row
 * (DEVICE_INFO) or the route "/DHDeviceModule/activity/VideoEncryptionActivity" (device_id); the
 * page reads the device's serial as "devSN".
 */
public class VideoEncryptionActivity extends DeviceBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_common_comment);
        DHDevice device = (DHDevice) getIntent().getSerializableExtra("DEVICE_INFO");
        getIntent().putExtra("devSN", device != null ? device.getDeviceId() : getIntent().getStringExtra("device_id"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.comment, new VideoEncryptionFragment()).commit();
        }
    }
}
