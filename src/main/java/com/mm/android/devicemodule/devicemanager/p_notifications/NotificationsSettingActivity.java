/*
 * Shows notification settings for a device given by "device_id", passing the intent extras to the
 * fragment and forwarding activity results to it.
 */
package com.mm.android.devicemodule.devicemanager.p_notifications;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class NotificationsSettingActivity extends BaseActivity {

    /**
     * Set only by showSettingFragment during first creation, so it is null after recreation and
     * results are then not forwarded.
     */
    NotificationsSettingFragment settingFragment;

    private void showSettingFragment() {
        settingFragment = new NotificationsSettingFragment();
        settingFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.comment, settingFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != settingFragment) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 0 closes the activity after the result has been forwarded to the fragment.
        if (0 == requestCode) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_frame_layout);
        // All of intent, extras and a non-empty "device_id" are needed; otherwise the frame layout
        // stays empty.
        if (null == savedInstanceState && null != getIntent() && null != getIntent().getExtras() &&
                !TextUtils.isEmpty(getIntent().getStringExtra("device_id"))) {
            showSettingFragment();
        }
    }
}
