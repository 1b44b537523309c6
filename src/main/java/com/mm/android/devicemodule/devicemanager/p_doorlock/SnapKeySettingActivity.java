/*
 * Hosts the snap key setting screen, handing every launching intent extra to a new
 * SnapKeySettingFragment as its arguments.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class SnapKeySettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // Only on first creation, so a restored fragment is not replaced after a configuration
        // change.
        if(null == savedInstanceState) {
            SnapKeySettingFragment snapKeySettingFragment = new SnapKeySettingFragment();
            snapKeySettingFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, snapKeySettingFragment)
                    .commit();
        }
    }
}
