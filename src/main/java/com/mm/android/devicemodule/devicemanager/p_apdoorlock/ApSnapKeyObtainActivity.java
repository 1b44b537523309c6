/*
 * Hosts the snap key obtain screen, building its fragment from three string extras of the
 * launching intent rather than passing the whole extras bundle.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class ApSnapKeyObtainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        if (null == savedInstanceState) {
            // The extras read are the account, "device_id" and "ap_id"; any that the caller did
            // not set are passed to newInstance as null.
            SnapKeyObtainFragment snapKeyObtainFragment = SnapKeyObtainFragment
                    .newInstance(getIntent().getStringExtra("SNAP_KEYS_OBTAIN_ACCOUNT"),
                            getIntent().getStringExtra("device_id"), getIntent().getStringExtra("ap_id"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, snapKeyObtainFragment)
                    .commit();
        }
    }
}
