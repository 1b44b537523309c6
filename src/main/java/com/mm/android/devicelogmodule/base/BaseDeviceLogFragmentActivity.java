package com.mm.android.devicelogmodule.base;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * Host of the device log screens: back goes to the screen in front, which decides.
 */
public abstract class BaseDeviceLogFragmentActivity extends BaseFragmentActivity {
    protected abstract Fragment getCurrentFragment();

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseDeviceLogFragment) {
            ((BaseDeviceLogFragment) fragment).onBackPressed();
        } else {
            finish();
        }
    }
}
