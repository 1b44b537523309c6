/*
 * Hosts the record screens in one content container. It starts with the cloud record list and, on
 * a go_device_record_query event, lays the device record list over it for the event's day. Both
 * lists are found again by tag, and the back-key handling uses those tags to pass the key to
 * whichever list is visible. Activity results are passed on to the cloud list, but only to one
 * this activity created.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.AlarmRecordEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordManagerActivity extends BaseFragmentActivity {
    /**
     * Set only when onCreate builds the fragment; after recreation from saved state it stays null,
     * so results are not passed on then.
     */
    private CloudRecordQueryFragment recordFragment;

    public RecordManagerActivity() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(this.recordFragment != null) {
            this.recordFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.play_module_activity_records_manage);
        // On recreation the fragment manager restores the existing fragments, so adding one only
        // on a fresh start keeps a second cloud list from appearing.
        if(savedInstanceState == null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            this.recordFragment = new CloudRecordQueryFragment();
            // The intent extras become the cloud list's arguments, and the device list later
            // copies them.
            Bundle args = this.getIntent().getExtras();
            this.recordFragment.setArguments(args);
            fragmentTransaction.add(R.id.content_fragment, this.recordFragment, "CloudRecordQueryFragment").commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cloud fragment is checked before the device one, and the
        // first visible one consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible query fragment handles the back key itself
            FragmentManager fm = this.getSupportFragmentManager();
            // These tags must match the ones used when adding. While the device list is shown the
            // cloud list is hidden, so its isVisible() is false and the key goes on to the device
            // list.
            Fragment fragment = fm.findFragmentByTag("CloudRecordQueryFragment");
            if(fragment != null && fragment.isAdded() && fragment.isVisible()) {
                LogUtils.debug("RecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                ((BaseFragment)fragment).isBackPressBlocked();
                return true;
            }

            fragment = fm.findFragmentByTag("DeviceRecordQueryFragment");
            if(fragment != null && fragment.isAdded() && fragment.isVisible()) {
                LogUtils.debug("RecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                ((BaseFragment)fragment).isBackPressBlocked();
                return true;
            }
        }

        // Other keys, and a back key with no visible list, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /** The cloud list's device tab: the day's device records over it (as "DeviceRecordQueryFragment"). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordSwitch(AlarmRecordEvent event) {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment cloud = fm.findFragmentByTag("CloudRecordQueryFragment");
        // Other events are ignored. The cloud list must exist to copy arguments from, and no
        // second device list is stacked.
        if (event.getEventId() != R.id.go_device_record_query || cloud == null || fm.findFragmentByTag("DeviceRecordQueryFragment") != null) {
            return;
        }
        DeviceRecordQueryFragment device = new DeviceRecordQueryFragment();
        // A new Bundle copy is made, so putting the day does not change the cloud list's own
        // arguments.
        Bundle args = cloud.getArguments() == null ? new Bundle() : new Bundle(cloud.getArguments());
        args.putSerializable("calendar", event.getCalendar());
        device.setArguments(args);
        // The cloud list is hidden rather than removed, so its instance stays. No back stack entry
        // is added, so the back key reaches the device list through onKeyDown.
        fm.beginTransaction().hide(cloud).add(R.id.content_fragment, device, "DeviceRecordQueryFragment").commitAllowingStateLoss();
    }
}
