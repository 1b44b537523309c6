/*
 * Routes defence settings by device type: a cached channel whose device is non-Paas is sent to a
 * separate screen started for a result, and any other channel gets a DefenceSettingFragment in
 * this activity. Results arriving here are forwarded to that fragment, and the return from the
 * non-Paas screen closes this activity.
 */
package com.mm.android.devicemodule.devicemanager.p_defencesettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mm.android.services.AppServices;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.entity.device.DHChannel;

public class DefenceSettingActivity extends BaseActivity {

    /**
     * Assigned only on the Paas path during first creation, so it stays null on the non-Paas path
     * and after recreation, and results are then not forwarded through it.
     */
    DefenceSettingFragment settingFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != settingFragment) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        }
        // 215 is the request code used when starting the non-Paas screen; on that path this
        // activity shows nothing itself, so it closes once that screen returns.
        if (215 == requestCode) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_frame_layout);
        // If extras are missing, either id is empty, or the channel or its device is not in the
        // cache, no branch runs and the frame layout stays empty.
        if (null == savedInstanceState && null != getIntent() && null != getIntent().getExtras()) {
            String deviceId = getIntent().getStringExtra("device_id");
            String channelId = getIntent().getStringExtra("channel_id");
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(channelId)) {
                DHChannel dhChannel = AppServices.getDeviceCacheManager().getChannel(deviceId, channelId);
                if (null != dhChannel && null != dhChannel.getDhDevice()) {
                    if (dhChannel.getDhDevice().isNonPaasDevice()) {
                        //非Paas设备跳转到非Paas布撤防设置
                        Bundle bundle = new Bundle();
                        // Only the two ids are passed on, not the rest of the launching extras.
                        bundle.putString("device_id", deviceId);
                        bundle.putString("channel_id", channelId);
                        AppServices.getNonPaasService().startDefenceSetting(this, 215, bundle);
                    } else {
                        settingFragment = new DefenceSettingFragment();
                        settingFragment.setArguments(getIntent().getExtras());
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.comment, settingFragment)
                                .commit();
                    }
                }
            }
        }
    }
}
