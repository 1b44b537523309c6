package com.mm.android.usermodule.fingerPrint;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.usermodule.R;

/**
 * The fingerprint check before a fingerprint login: asks the user to touch the sensor.
 */
public class FingerprintIdentifyActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setText(R.string.user_touch_login_please_verify_touch_id);
        setContentView(hint);
    }
}
