package com.mm.android.devicemodule.devicemanager.p_sos;

import com.mm.android.mobilecommon.base.BaseSingleFragmentActivity;

/**
 * Hosts the SOS alarm page (extras MESSAGE_INFO, MESSAGE_NOTIFY_TIME).
 */
public class SOSAlarmActivity extends BaseSingleFragmentActivity<SOSAlarmFragment> {
    @Override
    protected SOSAlarmFragment createFragment() {
        return new SOSAlarmFragment();
    }
}
