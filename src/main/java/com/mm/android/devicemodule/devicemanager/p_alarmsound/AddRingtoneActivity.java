/*
 * Hosts AddRingtoneFragment in the R.id.comment container and gives it the launching extras. Back
 * is sent to the fragment first, then the back stack is popped or the activity finished.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * 添加铃声
 */
public class AddRingtoneActivity extends BaseFragmentActivity {
    private void addRingtoneFragment() {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.comment, AddRingtoneFragment.newInstance(this.getIntent().getExtras()));
        // Because the first fragment is on the back stack, the entry count is 1 while it is
        // showing. Back then finishes the activity instead of leaving an empty container.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        int stack = getSupportFragmentManager().getBackStackEntryCount();
        // With more than one entry, a BaseMvpFragment on top can consume Back by returning true.
        // Otherwise the top entry is popped.
        if (stack > 1) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.comment);
            if (!(fragment instanceof BaseMvpFragment && ((BaseMvpFragment) fragment).onBackPressed())) getSupportFragmentManager().popBackStack();
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_ringtone);
        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // the existing one, so a second copy is not added.
        if (savedInstanceState == null) {
            this.addRingtoneFragment();
        }
    }
}
