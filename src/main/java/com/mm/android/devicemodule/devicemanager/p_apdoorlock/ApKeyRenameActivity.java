/*
 * Hosts the key rename screen by inflating the shared single-container layout and placing a new
 * KeyRenameFragment into R.id.comment.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class ApKeyRenameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        // Skipped on recreation so that the restored fragment is kept instead of being swapped for
        // a fresh one.
        if (null == savedInstanceState) {
            KeyRenameFragment keyRenameFragment = new KeyRenameFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment, keyRenameFragment)
                    .commit();
        }
    }
}
