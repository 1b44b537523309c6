package com.mm.android.usermodule.login;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.usermodule.R;

/**
 * The login screen: account, password and the accounts logged in before.
 */
public class UserLoginActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_login);
    }
}
