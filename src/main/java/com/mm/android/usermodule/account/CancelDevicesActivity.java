/*
 * Hosts the device cancellation flow in one fragment container, starting with
 * CancelDevicesFragment. Back walks down the fragment stack until one entry is left, and a
 * cancelDevicesEnd event on the main thread finishes the activity.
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
 * 注销设备
 */
public class CancelDevicesActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_comment);

        // The fragment manager brings back the existing fragment after recreation, so the first
        // fragment is added only when there is no saved state.
        if (savedInstanceState == null) {
            addCancelDevicesFragment();
        }
    }


    private void addCancelDevicesFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.comment, CancelDevicesFragment.newInstance());
        // Putting the first fragment on the back stack makes the stack count 1 at the start, which
        // onBackPressed relies on to finish instead of popping to a blank container.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {//一级级的销毁
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // The base class sees every event first. This screen only adds finishing on a
        // case-insensitive cancelDevicesEnd code, and a null code is skipped.
        super.onMessageEvent(event);
        if (event != null && event.getCode() != null) {
            if ("cancelDevicesEnd".equalsIgnoreCase(event.getCode())) {
                finish();
            }
        }
    }

}
