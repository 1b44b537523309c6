/*
 * Shows "more settings" for either a channel or a device, picking the fragment from which
 * serialized object the launching extras carry, and relays activity results to the fragment in the
 * container.
 */
package com.mm.android.devicemodule.devicemanager.p_moresetting;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class DeviceMoreSettingActivity extends BaseActivity {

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
        setContentView(R.layout.activity_common_fragment);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes at once.
        if (bundle == null) {
            finish();
        } else {
            Fragment settingFragment = null;
            // Checked first, so when both keys are present the channel screen wins over the device
            // screen.
            if (bundle.containsKey("DHCHANNEL_INFO")) {
                settingFragment = ChannelMoreSettingFragment.newInstance((DHChannel) bundle.getSerializable("DHCHANNEL_INFO"));
            } else if (bundle.containsKey("DHDEVICE_INFO")) {
                settingFragment = DeviceMoreSettingFragment.newInstance((DHDevice) bundle.getSerializable("DHDEVICE_INFO"));
            }
            // The fragment is built on every creation but only added on the first; after
            // recreation the restored fragment is kept, and add is safe here because the container
            // starts empty.
            if (settingFragment != null && savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.comment, settingFragment).commit();
            }
        }
    }
}
