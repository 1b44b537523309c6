package com.mm.android.playmodule;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.playmodule.fragment.MediaDeviceRecordSeekBarFragment;
import com.mm.android.playmodule.fragment.MediaPublicCloudRecordPlaybackFragment;

/**
 * The record playback on a day's timeline that the live view's record tabs open (extras
 * IS_CLOUD_RECORD_SEEK_BAR / IS_DEVICE_RECORD_SEEK_BAR, MediaPlayBackRecordItem, CHANNEL_INFO,
 * DEVICE_INFO): a device's records in MediaDeviceRecordSeekBarFragment; a cloud record, which has
 * no seek-bar screen of its own, in the cloud record playback.
 */
public class SingleSeekBarPlayActivity extends MediaPlayActivity {
    @Override
    protected BaseFragment createFragment() {
        if (getIntent().getBooleanExtra("IS_DEVICE_RECORD_SEEK_BAR", false)) {
            return new MediaDeviceRecordSeekBarFragment();
        }
        return new MediaPublicCloudRecordPlaybackFragment();
    }
}
