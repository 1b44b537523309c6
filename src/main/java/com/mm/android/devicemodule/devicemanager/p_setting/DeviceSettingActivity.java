package com.mm.android.devicemodule.devicemanager.p_setting;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

/**
 * The settings host that goDeviceSettingActivity opens: the page of an accessory (ap_id), of a
 * channel (channel_id), or of a device without a channel named, with the launch extras as its
 * arguments. Results of pages started from the activity (sharing, transfer, cloud storage) are
 * handed to the page, whose rows take theirs.
 */
public class DeviceSettingActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.comment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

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
