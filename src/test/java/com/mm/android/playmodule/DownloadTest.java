/*
 * Downloads a cloud record from the record manager on Wi-Fi, then deletes it from the Me tab's
 * download list. The network is forced to a connected Wi-Fi before the download. Two records of
 * the same day are added, and the manager is opened through its route with a calendar on that day.
 * The first record is downloaded, and the test checks that the file is written under the app's
 * external download folder. The download list is then opened from the Me tab presenter, and the
 * entry is deleted there.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.easy4ip.me.presenter.MeTabPresenter;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.widget.CommonSwitchTitle;
import com.mm.android.playmodule.alarmrecord.fragment.RecordManagerActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Calendar;

/**
 * A cloud record downloaded from the record manager on Wi-Fi, listed in the Me tab's download
 * list, and deleted from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends PlaybackTestSupport {

    @Test
    public void aRecordIsDownloadedListedAndDeleted() throws Exception {
        // Wi-Fi is made the active connected network before the download is started.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Two four-second records on the same day, so the grid should list two items.
        addRecord("7003", "cloud", "2026-12-12 08:00:00", "2026-12-12 08:00:04");
        addRecord("7004", "cloud", "2026-12-12 09:00:00", "2026-12-12 09:00:04");
        Calendar day = Calendar.getInstance();
        // Sets the day to noon; the milliseconds keep their current value.
        day.set(2026, Calendar.DECEMBER, 12, 12, 0, 0);
        Bundle extras = new Bundle();
        extras.putString("DEVICE_SNCODE", CAMERA);
        extras.putString("CHANNEL_INDEX", "0");
        // The channel's UUID is written as serial, then "$0$0".
        extras.putString("CHANNEL_UUID", CAMERA + "$0$0");
        extras.putSerializable("calendar", day);
        openRoute("/playModule/activity/RecordManagerActivity", extras, RecordManagerActivity.class);
        Fragment list = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("CloudRecordQueryFragment");
        GridView grid = find(list.getView(), GridView.class);
        // The record list loads asynchronously, so this polls until the adapter holds both
        // records.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        ((CommonSwitchTitle.TitleClickListener) list).cancelCallback(3);
        grid.performItemClick(grid, 0, 0);
        list.getView().findViewById(R.id.ll_video_record_down_load).performClick();
        // Polls until there is one download task and its status is 1.
        waitFor(() -> UnifiedApi.getDownloadProvider().getAllTasks().size() == 1
                && UnifiedApi.getDownloadProvider().getAllTasks().get(0).getStatus() == 1);
        LocalFileEntity download = UnifiedApi.getDownloadProvider().getAllTasks().get(0);
        // The file must exist with data, inside the "download" folder of the app's external files
        // dir.
        assertTrue(new File(download.getFilePath()).length() > 0);
        assertTrue(download.getFilePath().startsWith(new File(activity.getExternalFilesDir(null), "download").getPath()));

        // The presenter opens the download list, and start builds the page it opened.
        new MeTabPresenter(activity, null).onFunctionClick("DownloadList");
        BaseSingleFragmentActivity downloads = start(BaseSingleFragmentActivity.class);
        ListView rows = find(downloads.getWindow().getDecorView(), ListView.class);
        // The row tapped is at index 1, so the list needs more than one row first.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        rows.getChildAt(1).findViewById(R.id.iv_download_delete).performClick();
        // The task list is checked at once, so the delete has to take effect on the tap itself.
        assertEquals(0, UnifiedApi.getDownloadProvider().getAllTasks().size());
    }
}
