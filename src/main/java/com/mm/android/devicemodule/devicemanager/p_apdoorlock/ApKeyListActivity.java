/*
 * Hosts the key list screen by inflating the shared single-container layout and placing a new
 * KeyListFragment into R.id.comment.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class ApKeyListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        // Only on first creation; after recreation the fragment manager restores the earlier
        // fragment, and replacing it again would reset its state.
        if (null == savedInstanceState) {
            KeyListFragment keyManagerFragment = new KeyListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, keyManagerFragment)
                    .commit();
        }
    }
}
