package com.mm.android.olddevicemodule.view.encryption;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.base.DeviceBaseFragmentActivity;

/**
 * Hosts the encryption password pages in R.id.comment: the forgotten-password page
 * (IS_FORGET_PASSWORD), changing the password (IS_UPDATE_PASSWORD), else setting one
 * (IS_SETTING_PASSWORD). The page gets the extras (devSN) as its arguments; pages opened from it
 * stack above it, and back leaves with the first one.
 */
public class EncryptionPasswordActivity extends DeviceBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_common_comment);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Fragment page = extras.getBoolean("IS_FORGET_PASSWORD") ? new EncryptionForgetPwdFragment()
                    : extras.getBoolean("IS_UPDATE_PASSWORD") ? new EncryptionUpdatePwdFragment() : new EncryptionSettingPwdFragment();
            page.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.comment, page).addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
