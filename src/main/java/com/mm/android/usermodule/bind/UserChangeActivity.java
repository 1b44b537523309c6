package com.mm.android.usermodule.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.RequestCodeHelper;

/**
 * The host of the account's phone and e-mail operations, by the request code
 * (USER_VERIFICATION_TYPE): binding, changing or exporting to an account starts where it is typed
 * (step 1); the others verify the account given (USER_VERIFICATION_PARAMETER), whose code was
 * sent before, with its code (step 2).
 */
public class UserChangeActivity extends BaseFragmentActivity {

    public static void start(Activity activity, int verificationType, int requestCode) {
        start(activity, verificationType, null, requestCode);
    }

    public static void start(Activity activity, int verificationType, UniAccountUniversalInfo account, int requestCode) {
        Intent intent = new Intent(activity, UserChangeActivity.class);
        intent.putExtra("USER_VERIFICATION_TYPE", verificationType);
        intent.putExtra("USER_VERIFICATION_PARAMETER", account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_common_comment);
        if (savedInstanceState == null) {
            int operation = RequestCodeHelper.getOperateType(getIntent().getIntExtra("USER_VERIFICATION_TYPE", 0));
            boolean typed = operation == 2 || operation == 3 || operation == 5 || operation == 7;
            Fragment first = typed ? UserChangeStep1Fragment.newInstance() : UserChangeStep2Fragment.newInstance();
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
