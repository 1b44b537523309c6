package com.mm.android.usermodule.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.RequestCodeHelper;

/**
 * The host of registering (from the country page) and of resetting a forgotten password (from the
 * account page), by the request code in USER_VERIFICATION_TYPE; it answers RESULT_OK with the
 * account (USER_VERIFICATION_PARAMETER) once that is done.
 */
public class UserVerificationActivity extends BaseFragmentActivity {

    public static void start(Activity activity, int verificationType, int requestCode) {
        Intent intent = new Intent(activity, UserVerificationActivity.class);
        intent.putExtra("USER_VERIFICATION_TYPE", verificationType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_user_verification_activity);
        if (savedInstanceState == null) {
            int type = getIntent().getIntExtra("USER_VERIFICATION_TYPE", 0);
            Fragment first = RequestCodeHelper.getOperateType(type) == 1 ? UserVerificationStep1Fragment.newInstance() : CountrySelectFragment.newInstance();
            first.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.comment, first).addToBackStack(null).commit();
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
