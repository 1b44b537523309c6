/*
 * Reaches the NVR's detail page the way a user does, from the more button on its row in the device
 * main page. It then checks two of the page's actions against a local CloudServer: sounding the
 * siren after a confirmation, and opening a channel's notification settings. Setup builds the list
 * page in a bare activity, waits for its three device rows, inflates the NVR's row and builds
 * DeviceDetailActivity from the intent its more button started. dialog searches the detail
 * activity's fragments and their children for the confirmation shown by the siren tap.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.view.DeviceMainPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {
    private static final String NVR = "5J0C3D4PAZ00002";
    private CloudServer cloud;
    private DeviceDetailActivity<?> detail;

    /**
     * Polls up to 1000 times; each round sleeps 10 ms of real time for background work and
     * advances the main looper by 50 ms so timed posts progress. It ends with an assertion, so a
     * condition that never holds fails at the wait.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /** Opens the NVR's detail page from its row's more button on the device list. */
    @Before
    public void openTheNvrFromTheList() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceMainPageFragment<?> page = new DeviceMainPageFragment<>();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        android.widget.ListView list = ((com.lorreno.pulltorefreshlistview.PullToRefreshListView) page.getView().findViewById(R.id.device_list)).getRefreshableView();
        // Rows are counted through the wrapped adapter, so the page's header and footer views are
        // not counted among the three devices.
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 3);
        // Position 1 is the NVR; its row view comes straight from the adapter, with a throwaway
        // FrameLayout as parent, without laying out the list.
        View nvrRow = rows(list).getView(1, null, new FrameLayout(home));
        nvrRow.findViewById(R.id.more_img).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // Idling after setup runs the work the detail page posted while starting, before tests
        // read its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's own rows, without the header and footer the page adds. */
    private static android.widget.ListAdapter rows(android.widget.ListView list) {
        // The cast holds because the page adds a header or footer, which makes ListView wrap its
        // adapter in a HeaderViewListAdapter.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Each top-level fragment's children are checked before the fragment itself, so a dialog shown
     * from inside the detail page is found. Returns null when no dialog is showing, which keeps
     * waitFor polling.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) {
                    return (DialogFragment) child;
                }
            }
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void theSirenSoundsOnTheDeviceAfterConfirmingAndCountsDown() throws Exception {
        assertEquals("Warehouse NVR", ((TextView) detail.findViewById(R.id.device_name_tv)).getText().toString());
        detail.findViewById(R.id.siren_container).performClick();
        waitFor(() -> dialog(detail) != null && dialog(detail).getView() != null);
        // The positive button confirms sounding the siren.
        dialog(detail).getView().findViewById(R.id.dialog_positive).performClick();

        // The server records the siren request as 10 seconds, and the countdown view appears after
        // that.
        waitFor(() -> cloud.state.find("devices", "deviceId", NVR).optInt("sirenSeconds") == 10);
        waitFor(() -> detail.findViewById(R.id.siren_countdown_container).getVisibility() == View.VISIBLE);
        TextView countdown = detail.findViewById(R.id.siren_countdown_txt);
        // The number read now must drop by exactly 3 after three seconds of looper time, for
        // example 10 becoming 7, so the countdown ticks once a second.
        int shown = Integer.parseInt(countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(String.valueOf(shown - 3), countdown.getText().toString());
    }

    @Test
    public void aChannelsAlarmSwitchShowsItsStateAndOpensItsNotificationSettings() throws Exception {
        // Mapping the settings route to a plain FragmentActivity gives ARouter a class to launch,
        // so the tap records an intent whose extras can be checked.
        ARouter.addRoute("/DHDeviceModule/activity/NotificationsSettingActivity", FragmentActivity.class.getName());
        ExpandableListView children = detail.findViewById(R.id.child_list);
        // The first child of group 0 is the recorder's first channel, built directly from the
        // adapter without laying out the list.
        View gate = children.getExpandableListAdapter().getChildView(0, 0, false, null, children);
        assertEquals("Gate", ((TextView) gate.findViewById(R.id.child_name)).getText().toString());
        View alarm = gate.findViewById(R.id.alarm_img);
        assertTrue(alarm.isEnabled());
        alarm.performClick();

        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NVR, settings.getStringExtra("device_id"));
        // channel_id carries the channel number as the string 0.
        assertEquals("0", settings.getStringExtra("channel_id"));
    }
}
