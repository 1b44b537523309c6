/*
 * Hosts one password-related step fragment, chosen from the USER_VERIFICATION_TYPE extra and given
 * all intent extras as its arguments. The fragment is added on the back stack, and back presses
 * finish the activity once only that first fragment remains.
 */
package com.mm.android.usermodule.account;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.bind.UserChangeStep2Fragment;
import com.mm.android.usermodule.bind.UserPasswordStep3Fragment;

/**
 * UserCenter 设置密码界面
 */
public class SetPasswordActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_user_verification_activity);
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding again would stack a duplicate.
        if (null == savedInstanceState) {
            registerActionReceiver();
        }
    }

    private void registerActionReceiver() {
        int usageType = getIntent().getExtras().getInt("USER_VERIFICATION_TYPE", 0);
        // The raw extra (default 0) is decoded by RequestCodeHelper. Operate type 11 picks
        // UserChangeStep2Fragment, and any other value picks UserPasswordStep3Fragment.
        int operateType = RequestCodeHelper.getOperateType(usageType);
        Fragment fragment = createVerificationFragment(operateType);
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.comment, fragment);
        // The first fragment is itself on the back stack, so the count is 1 right after this
        // commit, which onBackPressed relies on.
        ft.addToBackStack(null);
        ft.commit();
    }

    private Fragment createVerificationFragment(int operateType) {
        if(operateType == 11){
            return UserChangeStep2Fragment.newInstance();
        }else{
            return UserPasswordStep3Fragment.newInstance();
        }
    }

    @Override
    public void onBackPressed() {
        // With only the first fragment stacked, popping would empty the container, so the activity
        // finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ClickUtils.release((Activity) this);
        super.onDestroy();
    }
}
