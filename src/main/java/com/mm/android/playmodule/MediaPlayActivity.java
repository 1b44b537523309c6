package com.mm.android.playmodule;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseSingleFragmentActivity;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.playmodule.fragment.MediaAlarmMessagePlaybackFragment;
import com.mm.android.playmodule.fragment.MediaDeviceRecordPlaybackFragment;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragmentNew;
import com.mm.android.playmodule.fragment.MediaLocalFilePlaybackFragment;
import com.mm.android.playmodule.fragment.MediaPublicCloudRecordPlaybackFragment;

/**
 * The player ("/playModule/activity/MediaPlayActivity"): by its extras, a record's playback
 * (IS_MESSAGE_PLAY_BACK with MESSAGE_INFO: an alarm message's video),
 * (IS_RECORD_PLAY_BACK with MediaPlayBackRecordItem: a device's record or a cloud record), or the live view of the channels in its
 * extras (CHANNEL_UUID or CHANNEL_UUID_ARRAY), or a local file's
 * (IS_LOCAL_FILE_PLAY_BACK with file_path). The back press goes to the screen first.
 */
public class MediaPlayActivity extends BaseSingleFragmentActivity<BaseFragment> {
    @Override
    protected BaseFragment createFragment() {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        if (extras.getBoolean("IS_LOCAL_FILE_PLAY_BACK")) {
            return new MediaLocalFilePlaybackFragment();
        }
        if (extras.getBoolean("IS_MESSAGE_PLAY_BACK")) {
            return new MediaAlarmMessagePlaybackFragment();
        }
        if (extras.getBoolean("IS_RECORD_PLAY_BACK")) {
            RecordInfo record = (RecordInfo) extras.getSerializable("MediaPlayBackRecordItem");
            if (record != null && record.getType() == RecordInfo.RecordType.DeviceLocal) {
                return new MediaDeviceRecordPlaybackFragment();
            }
            if (record != null) {
                return new MediaPublicCloudRecordPlaybackFragment();
            }
        }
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
