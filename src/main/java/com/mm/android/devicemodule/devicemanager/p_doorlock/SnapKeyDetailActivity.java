/*
 * Hosts SnapKeyDetailFragment for one snap key, built from the key, key id, device id and channel
 * id extras that SnapKeyListActivity puts on its intent, and lets that fragment take over the back
 * key.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.SnapKeyItem;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.utils.ClickUtils;

public class SnapKeyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // added on first creation.
        if (savedInstanceState == null) {
            SnapKeyDetailFragment fragment = SnapKeyDetailFragment.newInstance((SnapKeyItem) getIntent().getSerializableExtra("SNAP_KEY_INFO")
                ,getIntent().getStringExtra("SNAP_KEY_INFO_ID"),getIntent().getStringExtra("device_id")
                ,getIntent().getStringExtra("channel_id"));
            getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = ClickUtils.getTopFragment(this);
            // When the top fragment is a KeyBackHandler its result is returned as is, and
            // super.onKeyDown is not called even when that result is false.
            if (fragment != null && fragment instanceof KeyBackHandler) {
                return ((KeyBackHandler) fragment).onBackKey();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
