/*
 * Hosts the basic device info screen, passing the intent extras to a BaseDeviceInfoFragment and
 * relaying every activity result to whichever fragment currently sits in the container.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class DeviceBaseInfoActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks the fragment up in the container instead of keeping a field, so forwarding also
        // reaches a fragment restored after recreation.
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
            BaseDeviceInfoFragment baseDeviceInfoFragment = new BaseDeviceInfoFragment();
            baseDeviceInfoFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, baseDeviceInfoFragment)
                    .commit();
        }
    }
}
