/*
 * Checks that a record tapped in the live player's record tab plays on the seek-bar page, and that
 * the record list follows the selected window. Each test seeds records, either with addRecord or
 * in the cloud's state lists, and opens the live player through DeviceMainPageHelper. It then
 * starts MediaPlayActivity and polls with waitFor until record rows exist. Rows are found only by
 * their RecordInfo tag, through recordItem's depth-first search. The seek-bar page is never
 * launched by the tap itself: the test builds it from the intent the live page recorded and stores
 * it in the inherited activity field.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import org.json.JSONArray;
import org.json.JSONObject;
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

    /**
     * Depth-first search that returns the first view, in child order, whose tag is a RecordInfo,
     * or null when there is none. The root is checked before its children, so a tagged ViewGroup
     * is returned without searching inside it. The loop condition tests instanceof before the
     * cast, so a plain View ends the loop at once.
     */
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

    /**
     * The day holds two device records, at one and two minutes past midnight, and one cloud record
     * at one minute past. The later device record is tapped, so a page that plays the day's first
     * record instead fails the check after the bar loads.
     */
    @Test
    public void aDeviceRecordOfTheLiveViewPlaysOnTheDaysSeekBar() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Today's local midnight in milliseconds: the full date and time is formatted, then parsed
        // with the date-only pattern, which stops after the date and ignores the rest. Adding
        // 60_000 gives 00:01:00 and 120_000 gives 00:02:00.
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(format.format(System.currentTimeMillis())).getTime();
        addRecord("D1", "device", format.format(day + 60_000L), format.format(day + 70_000L));
        addRecord("D2", "device", format.format(day + 120_000L), format.format(day + 130_000L));
        addRecord("7302", "cloud", format.format(day + 60_000L), format.format(day + 70_000L));

        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(CAMERA), -1, false);
        MediaPlayActivity live = start(MediaPlayActivity.class);
        // Clears the remembered last tap so that the tab click below is not dropped as a repeat
        // tap.
        ClickUtils.release(null);
        View recordTabs = live.findViewById(R.id.record_tab_layout);
        // Waits for a row of whichever tab the page opens on before the tab is switched.
        waitFor(() -> recordItem(recordTabs) != null);
        // The cloud tab's record is not tapped on the device tab while its records load.
        live.findViewById(R.id.tv_device_record_tab).performClick();
        waitFor(() -> recordItem(recordTabs) != null);
        // the tab not chosen reads on the white page
        assertNotEquals(Color.WHITE, ((TextView) live.findViewById(R.id.tv_cloud_record_tab)).getCurrentTextColor());
        // All rows share one parent. A count of exactly two means the device tab's two records are
        // shown, not the cloud tab's single one.
        ViewGroup entries = (ViewGroup) recordItem(recordTabs).getParent();
        waitFor(() -> entries.getChildCount() == 2);
        // Row order is not assumed: the row whose record starts at day + 120_000 is taken, or else
        // the other row.
        View second = ((RecordInfo) entries.getChildAt(0).getTag()).getStartTime() == day + 120_000L ? entries.getChildAt(0) : entries.getChildAt(1);
        second.performClick();

        // Robolectric records the started intent instead of launching it, so the test builds the
        // page from that intent itself.
        Intent seekBar = shadowOf(live).getNextStartedActivity();
        assertEquals(SingleSeekBarPlayActivity.class.getName(), seekBar.getComponent().getClassName());
        activity = Robolectric.buildActivity(SingleSeekBarPlayActivity.class, seekBar).setup().get();
        LCVideoView videoView = activity.findViewById(R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        // Window 0 must hold a DevRecordCamera, meaning a device record is playing and not a cloud
        // one.
        assertTrue(videoView.getCamera(0) instanceof DevRecordCamera);
        // the bar joins its row 50 ms after the page is made
        waitFor(() -> find(activity.findViewById(R.id.ll_record_search_time_bar_layout), DateSeekBar.class) != null);
        DateSeekBar bar = find(activity.findViewById(R.id.ll_record_search_time_bar_layout), DateSeekBar.class);
        // One clip rect for each of the day's two device records.
        waitFor(() -> bar.getClipRectCounts() == 2);
        // the tapped record, not the day's first, stays the one played
        assertEquals(day + 120_000L, ((DevRecordCamera) videoView.getCamera(0)).getRecordStartTime());

        // a slow drag on the zoomed bar, a pixel a move, moves the time by every pixel
        bar.setScale(96);
        // Read after setScale, so the expected shift is measured from the zoomed position.
        long before = bar.getCurTime();
        long now = SystemClock.uptimeMillis();
        // Press at x = 200, then 20 moves of one pixel each down to x = 180, all with the same
        // timestamps and y = 10.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        for (int x = 199; x >= 180; x--) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // At scale 96 the bar's width spans 86400 / 96 = 900 time units, so 20 pixels add 20 * 900
        // / width. For a 600-pixel bar that is 30. Dragging left raises the time, and a delta of 1
        // allows for rounding.
        assertEquals(before + 20 * 86400.0 / 96 / bar.getWidth(), bar.getCurTime(), 1);
        // The gesture is released only after the check, so the asserted time comes from the moves
        // alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 180, 10, 0));
    }

    @Test
    public void aWindowsCloudRecordsLoadThoughAnotherWindowWasChosenWhileTheyLoaded() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Local midnight, worked out as in the first test.
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(format.format(System.currentTimeMillis())).getTime();
        JSONArray channels = new JSONArray();
        // Each channel gets one record at the same time, with id "740" followed by the channel, so
        // channel 1 has 7401 and channel 2 has 7402.
        for (String channel : new String[]{"0", "1", "2"}) {
            channels.put(new JSONObject().put("channelId", channel).put("channelName", "Gate " + channel).put("status", "online").put("ability", ""));
            cloud.state.list("records").put(new JSONObject().put("recordId", "740" + channel).put("deviceId", "NVR").put("channelId", channel)
                    .put("type", "cloud").put("beginTime", format.format(day + 60_000L)).put("endTime", format.format(day + 70_000L)));
        }
        // One NVR with the three channels. loadDevices fills the device cache so that
        // getDevice("NVR") below finds it.
        cloud.state.list("devices").put(new JSONObject().put("owner", "demo").put("deviceId", "NVR").put("name", "Gates").put("status", "online")
                .put("catalog", "NVR").put("ability", "CloudStorage").put("shareStatus", "owner").put("channels", channels));
        loadDevices();

        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice("NVR"), -1, false);
        MediaPlayActivity live = start(MediaPlayActivity.class);
        LCVideoView videoView = live.findViewById(R.id.video_view);
        View recordTabs = live.findViewById(R.id.record_tab_layout);
        // window 2 is chosen while window 1's records are still asked for
        videoView.setSelectedWinID(1);
        videoView.setSelectedWinID(2);
        // After the quick switch, the rows must settle on window 2's record 7402. A late answer
        // for window 1 must not stay on screen.
        waitFor(() -> recordItem(recordTabs) != null && "7402".equals(((RecordInfo) recordItem(recordTabs).getTag()).getStringId()));
        // Going back to window 1 must bring its own record 7401 back into the list.
        videoView.setSelectedWinID(1);
        waitFor(() -> recordItem(recordTabs) != null && "7401".equals(((RecordInfo) recordItem(recordTabs).getTag()).getStringId()));
    }

    @Test
    public void aCloudRecordOfTheLiveViewPlays() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(format.format(System.currentTimeMillis())).getTime();
        addRecord("7301", "cloud", format.format(day + 60_000L), format.format(day + 70_000L));

        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(CAMERA), -1, false);
        MediaPlayActivity live = start(MediaPlayActivity.class);
        // Releases the tap guard so the cloud tab's click is not ignored.
        ClickUtils.release(null);
        live.findViewById(R.id.tv_cloud_record_tab).performClick();
        View recordTabs = live.findViewById(R.id.record_tab_layout);
        waitFor(() -> recordItem(recordTabs) != null);
        recordItem(recordTabs).performClick();

        // The page is built straight from the intent the row tap recorded.
        activity = Robolectric.buildActivity(SingleSeekBarPlayActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        LCVideoView videoView = activity.findViewById(R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        // The record's string id "7301" is expected back as the camera's numeric record id.
        assertEquals(7301L, ((CloudRecordCamera) videoView.getCamera(0)).getRecordId());
    }
}
