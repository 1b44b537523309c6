/*
 * Opens the contact phone page. start packs the device into the intent. onCreate hands all intent
 * extras to a new ContactPhoneFragment as its arguments and adds it to R.id.comment. onBackPressed
 * lets that fragment consume the back key before the default closes the activity.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** Hosts ContactPhoneFragment (the phone numbers a cellular device calls or texts on an alarm) for the device in DHDEVICE_INFO; the back key goes to the page. */
public class ContactPhoneActivity extends BaseFragmentActivity {

    public static void start(Activity activity, DHDevice device) {
        activity.startActivity(new Intent(activity, ContactPhoneActivity.class).putExtra("DHDEVICE_INFO", device));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // Only on first creation; after a recreate the fragment manager restores the page together
        // with its arguments.
        if (savedInstanceState == null) {
            ContactPhoneFragment page = new ContactPhoneFragment();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.comment, page).commit();
        }
    }

    @Override
    public void onBackPressed() {
        BaseMvpFragment page = (BaseMvpFragment) getSupportFragmentManager().findFragmentById(R.id.comment);
        // The default runs when no page is attached or when the page's onBackPressed returns
        // false.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
