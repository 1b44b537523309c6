/*
 * Hosts the unlock record screen by inflating the shared single-container layout and placing a new
 * UnLockRecordFragment into R.id.comment.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class ApUnLockRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        // Only on first creation, so a restored fragment is not replaced after a configuration
        // change.
        if (null == savedInstanceState) {
            UnLockRecordFragment unLockRecordFragment = new UnLockRecordFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, unLockRecordFragment)
                    .commit();
        }
    }
}
