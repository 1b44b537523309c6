package com.mm.android.olddevicemodule.view.playfragment;

import com.mm.android.mobilecommon.base.BaseSingleFragmentActivity;

/**
 * Hosts the motion detection area page of an older device's channel (extra channel_uuid); the
 * back press goes to the page first.
 */
public class MediaRemindRegionActivity extends BaseSingleFragmentActivity<MediaRemindRegionFragment> {
    @Override
    protected MediaRemindRegionFragment createFragment() {
        return new MediaRemindRegionFragment();
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.isBackPressBlocked()) {
            super.onBackPressed();
        }
    }
}
