package com.mm.android.playmodule;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseSingleFragmentActivity;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragmentNew;

/**
 * The player ("/playModule/activity/MediaPlayActivity"): the live view of the channels in its
 * extras (CHANNEL_UUID or CHANNEL_UUID_ARRAY). The back press goes to the screen first.
 */
public class MediaPlayActivity extends BaseSingleFragmentActivity<BaseFragment> {
    @Override
    protected BaseFragment createFragment() {
        return new MediaLivePreviewFragmentNew();
    }

    @Override
    public void onBackPressed() {
        BaseFragment shown = (BaseFragment) getSupportFragmentManager().findFragmentById(com.mm.android.mobilecommon.R.id.comment);
        if (shown == null || !shown.isBackPressBlocked()) {
            super.onBackPressed();
        }
    }
}
