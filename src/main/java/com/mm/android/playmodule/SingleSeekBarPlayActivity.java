package com.mm.android.playmodule;

import com.mm.android.mobilecommon.base.BaseFragment;

/**
 * The record playback on a day's timeline that the live view's record tabs open (extras
 * IS_CLOUD_RECORD_SEEK_BAR / IS_DEVICE_RECORD_SEEK_BAR, MediaPlayBackRecordItem, CHANNEL_INFO,
 * DEVICE_INFO). Its screen comes with the playback part: until then it hosts none.
 */
public class SingleSeekBarPlayActivity extends MediaPlayActivity {
    @Override
    protected BaseFragment createFragment() {
        return null;
    }
}
