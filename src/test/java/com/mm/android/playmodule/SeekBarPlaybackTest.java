package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A record tapped in the live view's record tab plays in SingleSeekBarPlayActivity: a device's on the day's seek bar. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarPlaybackTest extends PlaybackTestSupport {

    private static View recordItem(View root) {
        if (root.getTag() instanceof RecordInfo) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = recordItem(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aDeviceRecordOfTheLiveViewPlaysOnTheDaysSeekBar() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(format.format(System.currentTimeMillis())).getTime();
        addRecord("D1", "device", format.format(day + 60_000L), format.format(day + 70_000L));
        addRecord("D2", "device", format.format(day + 120_000L), format.format(day + 130_000L));
        addRecord("7302", "cloud", format.format(day + 60_000L), format.format(day + 70_000L));

        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(CAMERA), -1, false);
        MediaPlayActivity live = start(MediaPlayActivity.class);
        ClickUtils.release(null);
        View recordTabs = live.findViewById(R.id.record_tab_layout);
        waitFor(() -> recordItem(recordTabs) != null);
        // The cloud tab's record is not tapped on the device tab while its records load.
        live.findViewById(R.id.tv_device_record_tab).performClick();
        waitFor(() -> recordItem(recordTabs) != null);
        // the tab not chosen reads on the white page
        assertNotEquals(Color.WHITE, ((TextView) live.findViewById(R.id.tv_cloud_record_tab)).getCurrentTextColor());
        ViewGroup entries = (ViewGroup) recordItem(recordTabs).getParent();
        waitFor(() -> entries.getChildCount() == 2);
        View second = ((RecordInfo) entries.getChildAt(0).getTag()).getStartTime() == day + 120_000L ? entries.getChildAt(0) : entries.getChildAt(1);
        second.performClick();

        Intent seekBar = shadowOf(live).getNextStartedActivity();
        assertEquals(SingleSeekBarPlayActivity.class.getName(), seekBar.getComponent().getClassName());
        activity = Robolectric.buildActivity(SingleSeekBarPlayActivity.class, seekBar).setup().get();
        LCVideoView videoView = activity.findViewById(R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        assertTrue(videoView.getCamera(0) instanceof DevRecordCamera);
        DateSeekBar bar = find(activity.findViewById(R.id.ll_record_search_time_bar_layout), DateSeekBar.class);
        waitFor(() -> bar.getClipRectCounts() == 2);
        // the tapped record, not the day's first, stays the one played
        assertEquals(day + 120_000L, ((DevRecordCamera) videoView.getCamera(0)).getRecordStartTime());
    }

    @Test
    public void aCloudRecordOfTheLiveViewPlays() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(format.format(System.currentTimeMillis())).getTime();
        addRecord("7301", "cloud", format.format(day + 60_000L), format.format(day + 70_000L));

        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(CAMERA), -1, false);
        MediaPlayActivity live = start(MediaPlayActivity.class);
        ClickUtils.release(null);
        live.findViewById(R.id.tv_cloud_record_tab).performClick();
        View recordTabs = live.findViewById(R.id.record_tab_layout);
        waitFor(() -> recordItem(recordTabs) != null);
        recordItem(recordTabs).performClick();

        activity = Robolectric.buildActivity(SingleSeekBarPlayActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        LCVideoView videoView = activity.findViewById(R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        assertEquals(7301L, ((CloudRecordCamera) videoView.getCamera(0)).getRecordId());
    }
}
