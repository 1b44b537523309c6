package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * Records a custom ring or voice reply: hosts CustomRingRecordFragment (then its rename page)
 * with this activity's extras, as AddRingtoneActivity hosts the alarm ringtone's.
 */
public class CustomRingRecordActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ringtone);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.comment, CustomRingRecordFragment.newInstance(getIntent().getExtras()))
                    .addToBackStack(null).commitAllowingStateLoss();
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
