package com.mm.android.devicemodule.devicemanager.p_setting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

/**
 * The settings host that goDeviceSettingActivity opens: the page of an accessory (ap_id), of a
 * channel (channel_id), or of a device without a channel named, with the launch extras as its
 * arguments.
 */
public class DeviceSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_frame_layout);
        if (null == savedInstanceState) {
            Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            Fragment fragment = extras.containsKey("ap_id") ? new ApSettingFragment()
                    : extras.containsKey("channel_id") ? new ChannelSettingFragment() : new DeviceNoChannelSettingFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment).commit();
        }
    }
}
