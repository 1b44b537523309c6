package com.mm.android.playmodule;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.playmodule.fragment.MediaCallLivePreviewFragment;

/**
 * A doorbell's incoming call (extras CHANNEL_UUID, NOTIFY_ID): the call screen.
 */
public class SinglePlayActivity extends MediaPlayActivity {
    @Override
    protected BaseFragment createFragment() {
        return new MediaCallLivePreviewFragment();
    }
}
