/*
 * Hosts the account cancellation flow as a stack of fragments in one container, starting with
 * AccountCancellationFragment. It closes itself when back is pressed with only that first entry
 * left, or when an accountCancelFailAndRestart event arrives on the main thread.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账户注销
 */
public class AccountCancellationActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_comment);

        // On recreation the fragment manager restores the fragment already added, so adding it
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            addCancellationFragment();
        }
    }


    private void addCancellationFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.comment, AccountCancellationFragment.newInstance());
        // The first fragment is itself a back-stack entry. That is why onBackPressed compares the
        // count with 1 and finishes the activity rather than popping back to an empty container.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {

        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event != null && event.getCode() != null) {
            // The event code is matched ignoring case; every other event gets only the base class
            // handling from the line above.
            if ("accountCancelFailAndRestart".equalsIgnoreCase(event.getCode())) {
                finish();
            }
        }
    }

}
