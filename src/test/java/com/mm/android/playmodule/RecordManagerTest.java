/*
 * Checks the record manager screen against records seeded on the server through
 * PlaybackTestSupport. Each test adds records with addRecord, opens the screen by route on one
 * December 2026 day, and polls the grid adapters of the cloud and device list fragments, found by
 * their tags. Grid taps either open MediaPlayActivity, whose window camera is compared with the
 * record, or select records for a deletion confirmed through an LCAlertDialog. The last test opens
 * the date picker and reads which calendar cells are marked as having records.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.widget.CommonSwitchTitle;
import com.mm.android.playmodule.alarmrecord.fragment.RecordCalendarFragment;
import com.mm.android.playmodule.alarmrecord.fragment.RecordManagerActivity;
import com.mm.android.playmodule.liveplaybackmix.entity.CalendarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The record manager ("/playModule/activity/RecordManagerActivity", as a channel's settings open
 * it): a day's records and the calendar of days with records.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest extends PlaybackTestSupport {

    private RecordManagerActivity openManager(int day) {
        // Noon on the given day of December 2026, keeping the current milliseconds; the screen
        // opens on that day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, day, 12, 0, 0);
        Bundle extras = new Bundle();
        // The device and channel index extras name CAMERA's channel 0, which matches the records
        // that addRecord writes.
        extras.putString("DEVICE_SNCODE", CAMERA);
        extras.putString("CHANNEL_INDEX", "0");
        extras.putString("CHANNEL_UUID", CAMERA + "$0$0");
        extras.putSerializable("calendar", calendar);
        return openRoute("/playModule/activity/RecordManagerActivity", extras, RecordManagerActivity.class);
    }

    /** The grid of the list shown (by its fragment's tag). */
    private ListAdapter records(String list) {
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(list);
        // Returns null while the fragment is not added, so waitFor can poll until it appears;
        // otherwise it returns the adapter of the first GridView in the fragment's view.
        return fragment == null ? null : find(fragment.getView(), GridView.class).getAdapter();
    }

    @Test
    public void aDaysDeviceRecordsAreListed() throws Exception {
        // Two device records on the 10th and one on the 11th; with the screen opened on the 10th,
        // only the first two should be listed.
        addRecord("D20261210080000", "device", "2026-12-10 08:00:00", "2026-12-10 08:00:03");
        addRecord("D20261210090000", "device", "2026-12-10 09:00:00", "2026-12-10 09:00:03");
        addRecord("D20261211090000", "device", "2026-12-11 09:00:00", "2026-12-11 09:00:03");
        openManager(10);
        // The cloud list is shown first, and it must finish loading, empty, before the tab is
        // switched.
        waitFor(() -> records("CloudRecordQueryFragment").getCount() == 0 && !activity.findViewById(R.id.pro_loading).isShown());
        // Tab 2 of the switch title brings up DeviceRecordQueryFragment.
        find(activity.getWindow().getDecorView(), CommonSwitchTitle.class).getTabView(2).performClick();
        waitFor(() -> records("DeviceRecordQueryFragment") != null && records("DeviceRecordQueryFragment").getCount() == 2);
        RecordInfo first = (RecordInfo) records("DeviceRecordQueryFragment").getItem(0);
        assertEquals(RecordInfo.RecordType.DeviceLocal, first.getType());
        // The 08:00 record comes first, ahead of the 09:00 one.
        assertEquals("D20261210080000", first.getStringId());

        Fragment list = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("DeviceRecordQueryFragment");
        GridView grid = find(list.getView(), GridView.class);
        // Tapping the first cell starts the player for that record.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        MediaPlayActivity player = start(MediaPlayActivity.class);
        LCVideoView videoView = player.findViewById(R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        // The window plays a DevRecordCamera that starts where the record starts.
        assertEquals(first.getStartTime(), ((DevRecordCamera) videoView.getCamera(0)).getStartTime());
    }

    @Test
    public void aCloudRecordIsPlayed() throws Exception {
        // A ten-minute cloud record on the 10th; its string id 7001 comes back as the numeric
        // record id checked below.
        addRecord("7001", "cloud", "2026-12-10 08:00:00", "2026-12-10 08:10:00");
        openManager(10);
        waitFor(() -> records("CloudRecordQueryFragment").getCount() == 1);
        RecordInfo record = (RecordInfo) records("CloudRecordQueryFragment").getItem(0);
        assertEquals(RecordInfo.RecordType.PublicCloud, record.getType());

        Fragment list = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("CloudRecordQueryFragment");
        GridView grid = find(list.getView(), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        MediaPlayActivity player = start(MediaPlayActivity.class);
        LCVideoView videoView = player.findViewById(R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        assertEquals(7001L, ((CloudRecordCamera) videoView.getCamera(0)).getRecordId());
    }

    @Test
    public void aDeletedRecordLeavesTheOthersListedOnce() throws Exception {
        // Three cloud records on the 10th, each 3 s long.
        addRecord("9911", "cloud", "2026-12-10 08:00:00", "2026-12-10 08:00:03");
        addRecord("9912", "cloud", "2026-12-10 09:00:00", "2026-12-10 09:00:03");
        addRecord("9913", "cloud", "2026-12-10 10:00:00", "2026-12-10 10:00:03");
        openManager(10);
        waitFor(() -> records("CloudRecordQueryFragment").getCount() == 3);
        // The title's view with tag 3 is tapped first; after that, grid taps select records for
        // the delete bar instead of opening the player.
        find(activity.getWindow().getDecorView(), CommonSwitchTitle.class).findViewWithTag(3).performClick();
        GridView grid = find(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("CloudRecordQueryFragment").getView(), GridView.class);
        // The first record's id is kept so the test can check that it is gone.
        long deleted = ((RecordInfo) grid.getAdapter().getItem(0)).getId();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.ll_video_record_delete).performClick();
        waitFor(() -> confirm() != null);
        confirm().performClick();
        // After confirming, the list reloads with two records, and neither of them is the deleted
        // one.
        waitFor(() -> records("CloudRecordQueryFragment").getCount() == 2);
        ListAdapter left = records("CloudRecordQueryFragment");
        assertTrue(((RecordInfo) left.getItem(0)).getId() != deleted && ((RecordInfo) left.getItem(1)).getId() != deleted);

        // Selecting every record left keeps the page editing, so all of them can be deleted.
        GridView rest = find(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("CloudRecordQueryFragment").getView(), GridView.class);
        // Both remaining cells, at positions 0 and 1, are selected and then deleted with a single
        // confirmation.
        rest.performItemClick(rest.getChildAt(0), 0, 0);
        rest.performItemClick(rest.getChildAt(1), 1, 1);
        activity.findViewById(R.id.ll_video_record_delete).performClick();
        waitFor(() -> confirm() != null);
        confirm().performClick();
        waitFor(() -> records("CloudRecordQueryFragment").getCount() == 0);
    }

    /** The delete confirmation's delete button while it shows, else null. */
    private View confirm() {
        // The first LCAlertDialog that has a view is used, and its right button is the delete
        // button.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LCAlertDialog && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.tv_right_btn);
            }
        }
        return null;
    }

    @Test
    public void theCalendarMarksTheDaysWithCloudRecords() throws Exception {
        // Cloud records on the 3rd and the 17th; with the screen opened on the 17th, the day's
        // list holds only the 17th's record.
        addRecord("7101", "cloud", "2026-12-03 08:00:00", "2026-12-03 08:00:03");
        addRecord("7102", "cloud", "2026-12-17 21:00:00", "2026-12-17 21:00:05");
        openManager(17);
        waitFor(() -> records("CloudRecordQueryFragment").getCount() == 1);
        // Choosing the date adds RecordCalendarFragment as a child of the cloud list fragment,
        // found by its simple class name.
        activity.findViewById(R.id.tv_choose_date).performClick();
        Fragment query = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("CloudRecordQueryFragment");
        waitFor(() -> query.getChildFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName()) != null);
        GridView days = query.getChildFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName())
                .getView().findViewById(R.id.grid_date);
        // Marks can arrive after the grid appears, so the 3rd is polled. The 17th is then checked
        // at once, and the 10th, which has no record, must be unmarked.
        waitFor(() -> marked(days, 3));
        assertTrue(marked(days, 17));
        assertFalse(marked(days, 10));
    }

    private static boolean marked(GridView days, int day) {
        // Scans cells in adapter order and skips cells with no calendar. The first cell whose
        // calendar has that day of month decides the result; false means no such cell exists.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            CalendarItem item = (CalendarItem) days.getAdapter().getItem(i);
            if (item.getCalendar() != null && item.getCalendar().get(Calendar.DAY_OF_MONTH) == day) {
                return item.hasRecord();
            }
        }
        return false;
    }
}
