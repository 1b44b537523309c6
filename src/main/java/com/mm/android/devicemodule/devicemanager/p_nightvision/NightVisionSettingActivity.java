/*
 * Hosts NightVisionSettingFragment, which is created only on first launch when the intent has
 * non-empty device_id and channel_id extras and the device cache holds both the channel and its
 * device. The fragment receives the full extras as its arguments. If any check fails, the activity
 * shows an empty frame. Activity results are passed on to the fragment, and request code 215
 * closes the activity.
 */
package com.mm.android.devicemodule.devicemanager.p_nightvision;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class NightVisionSettingActivity extends BaseFragmentActivity {

    //夜视设置Fragment
    NightVisionSettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_frame_layout);
        // On recreation this block is skipped, so settingFragment stays null for that instance.
        if (savedInstanceState == null) {
            if (getIntent() == null || getIntent().getExtras() == null) {
                return;
            }
            String deviceId = getIntent().getStringExtra("device_id");
            String channelId = getIntent().getStringExtra("channel_id");
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(channelId)) {
                return;
            }
            DHChannel dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
            if (dhChannel != null && UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId()) != null) {
                settingFragment = new NightVisionSettingFragment();
                settingFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.comment, settingFragment).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results explicitly so the fragment also sees results delivered to the activity.
        if (settingFragment != null) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        }
        //退出页面
        if (215 == requestCode) {
            finish();
        }
    }
}
