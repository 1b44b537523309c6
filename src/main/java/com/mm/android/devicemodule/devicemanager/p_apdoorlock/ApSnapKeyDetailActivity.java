/*
 * Hosts the snap key detail screen, handing every launching intent extra to a new
 * SnapKeyDetailFragment as its arguments.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class ApSnapKeyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        if (null == savedInstanceState) {
            SnapKeyDetailFragment snapKeyDatailFragment = new SnapKeyDetailFragment();
            // The fragment reads its input from these arguments, so whatever the caller put in the
            // intent reaches it unchanged; with no extras the arguments are null.
            snapKeyDatailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, snapKeyDatailFragment)
                    .commit();
        }
    }
}
