package com.mm.android.usermodule.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.usermodule.R;

/**
 * The host of binding or changing the account's phone or e-mail: its first step gets the request
 * code (USER_VERIFICATION_TYPE) that says which.
 */
public class UserChangeActivity extends BaseFragmentActivity {

    public static void start(Activity activity, int verificationType, int requestCode) {
        Intent intent = new Intent(activity, UserChangeActivity.class);
        intent.putExtra("USER_VERIFICATION_TYPE", verificationType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_common_comment);
        if (savedInstanceState == null) {
            Fragment step1 = Fragment.instantiate(this, "com.mm.android.usermodule.bind.UserChangeStep1Fragment", getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.comment, step1).commit();
        }
    }
}
